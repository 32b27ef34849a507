/*
 * Each select call returns a builder whose with calls set options and handlers; nothing loads
 * until go. A post selection fetches the post, wraps it in a PostCard and shows the detail screen
 * at a comment or with a new comment started; a space selection fetches three parts of course data
 * through CourseHelper and shows the course screen. The handlers are optional, and MNCallback
 * skips one that was never set.
 */
package com.syrino.android.presenters

import com.syrino.android.models.data.CourseState
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.CourseHelper
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.about.CourseFragment
import com.syrino.android.views.fragments.content.PostDetailFragment

/**
 * Opens content by its id: loads it from the API, then shows its screen.
 */
object ContentController {
    /**
     * With the defaults, commentId -1 and newComment false, the post opens with no comment picked
     * and none started.
     */
    @JvmStatic
    fun selectPostId(postId: Long, commentId: Long = -1L, newComment: Boolean = false) = PostSelection(postId, commentId, newComment)

    /** A comment id above -1 opens the post at that comment; otherwise newComment starts one. */
    class PostSelection internal constructor(private val postId: Long, private val commentId: Long, private val newComment: Boolean) {
        // When set, a dark loading dialog covers the fetch and is closed on success and on failure
        // alike.
        private var spinner = false
        private var onSuccess: MNAction? = null
        private var onError: MNConsumer<CommandError>? = null

        fun withSpinner(show: Boolean) = apply { spinner = show }

        fun withSuccessHandler(handler: MNAction) = apply { onSuccess = handler }

        fun withErrorHandler(handler: MNConsumer<CommandError>) = apply { onError = handler }

        fun go() {
            if (spinner) LoadingDialog.showDark()
            // No subscription handler is passed, so the answer arrives even after the calling
            // screen has closed.
            NetworkPresenter.getPost(null, postId, { post ->
                if (spinner) LoadingDialog.close()
                // commentId 42 picks the comment overload and newComment is ignored; commentId -1
                // passes newComment instead.
                val card = PostCard.create(post)
                (if (commentId > -1L) PostDetailFragment.create(card, commentId) else PostDetailFragment.create(card, newComment)).show()
                MNCallback.safeInvoke(onSuccess)
            }, { error ->
                if (spinner) LoadingDialog.close()
                MNCallback.safeInvoke(onError, error)
            })
        }
    }

    @JvmStatic
    fun selectSpaceInfo(spaceInfo: SpaceInfo) = SpaceSelection(spaceInfo)

    class SpaceSelection internal constructor(private val spaceInfo: SpaceInfo) {
        private var tableOfContentsOverride = false
        private var onSuccess: MNAction? = null
        private var onError: MNConsumer<CommandError>? = null

        fun withTableOfContentsOverride(override: Boolean) = apply { tableOfContentsOverride = override }

        fun withSuccessHandler(handler: MNAction) = apply { onSuccess = handler }

        fun withErrorHandler(handler: MNConsumer<CommandError>) = apply { onError = handler }

        // The three results are merged into one CourseState; this path has no spinner.
        fun go() = CourseHelper.fetchAllCourseData(null, spaceInfo.spaceId, { progress, course, list ->
            CourseFragment.create(CourseState.create(progress, course, list), tableOfContentsOverride).show()
            MNCallback.safeInvoke(onSuccess)
        }, { MNCallback.safeInvoke(onError, it) })
    }
}
