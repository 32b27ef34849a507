package com.syrino.android.presenters.link

import android.net.Uri
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

/**
 * Opens the screen a link names; onComplete hears whether it did. Links: syrino://post/<id>,
 * syrino://course/<space id>.
 */
object DeepLinkManager {
    class Result(private val success: Boolean, val originalError: CommandError) {
        fun isSuccess() = success
    }

    @JvmStatic
    fun handleLink(link: String, showSpinner: Boolean, onComplete: MNConsumer<Result>) {
        val uri = Uri.parse(link)
        val courseSpaceId = uri.lastPathSegment?.toLongOrNull()?.takeIf { uri.scheme == "syrino" && uri.host == "course" }
        if (courseSpaceId != null) return ContentController.selectSpaceInfo(SpaceInfo(courseSpaceId))
            .withSuccessHandler { onComplete.accept(Result(true, CommandError(""))) }
            .withErrorHandler { onComplete.accept(Result(false, it)) }
            .go()
        val postId = uri.lastPathSegment?.toLongOrNull()?.takeIf { uri.scheme == "syrino" && uri.host == "post" }
            ?: return onComplete.accept(Result(false, CommandError("The link names no screen: $link")))
        ContentController.selectPostId(postId)
            .withSpinner(showSpinner)
            .withSuccessHandler { onComplete.accept(Result(true, CommandError(""))) }
            .withErrorHandler { onComplete.accept(Result(false, it)) }
            .go()
    }
}
