package com.syrino.android.extensions

import android.os.Bundle

/** Puts the post id under the key the post broadcasts' receivers read. */
fun Bundle.withPostId(postId: Long): Bundle = apply { putLong("Key::post_id", postId) }

/** Puts the space id under the key the space broadcasts' receivers read. */
fun Bundle.withSpaceId(spaceId: Long): Bundle = apply { putLong("Key::space_id", spaceId) }
