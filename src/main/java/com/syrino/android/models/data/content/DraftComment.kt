/*
 * Keeps one shared draft in the companion; create, createReply, edit and clear replace it
 * wholesale instead of mutating it. originalId -1 marks a new comment and parentId 0 a root
 * comment. toBody turns the draft into the request map that PostDetail sends.
 */
package com.syrino.android.models.data.content

import com.syrino.android.models.utils.HtmlUtil

/**
 * The comment being written on a post: a new comment, a reply in a thread (parentId), or an edit
 * of one (originalId). There is one current draft.
 */
class DraftComment private constructor(
    val postId: Long,
    val parentId: Long,
    val originalId: Long,
    val replyingToName: String
) : ComposerDraft() {
    val isEditing: Boolean
        get() = originalId > -1L

    val isReply: Boolean
        get() = parentId > 0L

    /**
     * assetId is 0 when there is no attachment, and the text is wrapped by HtmlUtil.toParagraph.
     */
    internal fun toBody(): Map<String, Any> = mapOf(
        "htmlText" to HtmlUtil.toParagraph(content),
        "parentId" to parentId,
        "assetId" to (attachment?.id ?: 0L))

    companion object {
        private var current = DraftComment(0L, 0L, -1L, "")

        @JvmStatic
        fun current() = current

        @JvmStatic
        fun create(postId: Long) {
            current = DraftComment(postId, 0L, -1L, "")
        }

        @JvmStatic
        fun createReply(postId: Long, comment: Comment) {
            // Replies always attach to a root. Replying to a reply uses that reply's parentId, so
            // threads stay one level deep.
            current = DraftComment(postId, if (comment.isParent) comment.id else comment.parentId, -1L, comment.creator.name)
        }

        @JvmStatic
        fun edit(postId: Long, comment: Comment) {
            // Loads the comment's plain text and asset, so isDirty and attachment start from them.
            current = DraftComment(postId, comment.parentId, comment.id, "").apply { load(comment.text, comment.asset) }
        }

        @JvmStatic
        fun clear() {
            // Keeps the post id but drops reply and edit state.
            current = DraftComment(current.postId, 0L, -1L, "")
        }
    }
}
