package com.syrino.android.models.data.ui.detail

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.data.content.Comment

/** A row of a post's detail list. */
sealed interface DetailItem

/** The post card itself. */
object ContentItem : DetailItem

class CommentItem(val comment: Comment) : DetailItem

/**
 * Loads count more comments in direction (OLDER or NEWER): of the thread of parentId, or of the
 * root comments when it has none.
 */
class CommentPagerItem(val count: Int, val depth: Int, val direction: Int, val parentId: Long) : DetailItem {
    val hasParent: Boolean
        get() = parentId > 0L

    companion object {
        const val OLDER = 1
        const val NEWER = 2
    }
}

/** The row that starts a reply in the thread of its comment, or a new comment when it has none. */
class CommentReplyItem(val depth: Int, private val target: Comment?) : DetailItem {
    val hasTargetComment: Boolean
        get() = target != null

    val targetComment: Comment
        get() = target ?: throw IllegalStateException("The row starts a new comment")

    val targetCommentId: Long
        get() = target?.id ?: -1L

    fun buildText(): String =
        if (target == null) getString(R.string.comment_hint_ellipsis)
        else getStringTemplate(R.string.reply_to_template_ellipsis, target.creator.name)
}
