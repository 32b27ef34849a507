/*
 * Wraps a Post with read-through accessors and holds the screen context that shows it. The context
 * is not serialized, so it must be set again with setContext after the card is restored.
 */
package com.syrino.android.models.data.cards

import com.syrino.android.models.data.content.Post
import com.syrino.android.models.data.ui.ContextTheme
import com.syrino.android.providers.PostProviderContext
import java.io.Serializable

/**
 * A post as a screen shows it, and the screen (its context) that shows it.
 */
class PostCard private constructor(val card: Post) : Serializable {
    /**
     * Transient: after deserialization the context is null until setContext is called.
     */
    @Transient
    var context: PostProviderContext? = null
        private set

    val postId: Long
        get() = card.id

    val postType: String
        get() = card.type

    val contextTheme: ContextTheme
        get() = ContextTheme.current()

    val contrastStyle: Int
        get() = 0

    val commentsEnabled: Boolean
        get() = card.commentsEnabled

    val isCourseLesson: Boolean
        get() = card.type == "lesson"

    /**
     * Tags the owner by kind: a lesson in space 7 gives "course:7", and any other post gives
     * "space:7".
     */
    val owningSpaceTag: String
        get() = (if (isCourseLesson) "course:" else "space:") + card.spaceId

    fun setContext(context: PostProviderContext) {
        this.context = context
    }

    companion object {
        @JvmStatic
        fun create() = PostCard(Post())

        @JvmStatic
        fun create(post: Post) = PostCard(post)
    }
}
