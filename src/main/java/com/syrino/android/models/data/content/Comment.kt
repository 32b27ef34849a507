/*
 * Holds a comment's fields, whose setters are closed outside the class except replyCount, which
 * this module adjusts as replies are added or deleted. toggleCheer asks the API to flip the cheer
 * and then copies the answer's text, counts, cheer state and asset into this object. Every row
 * holding this object therefore sees the change.
 */
package com.syrino.android.models.data.content

import com.syrino.android.models.json.data.AssetData
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.utils.HtmlUtil
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.SubscriptionHandler

/**
 * A comment on a post as the API answers it; a root comment (parentId 0) heads a thread of
 * replies.
 */
class Comment {
    var id: Long = 0L
        private set
    var parentId: Long = 0L
        private set
    var htmlText: String = ""
        private set
    var creator: PersonThinData = PersonThinData()
        private set
    var replyCount: Int = 0
        internal set
    var cheerCount: Int = 0
        private set
    var cheered: Boolean = false
        private set
    var asset: AssetData? = null
        private set

    val creatorId: Long
        get() = creator.id

    val isParent: Boolean
        get() = parentId == 0L

    val text: String
        get() = HtmlUtil.stripHtml(htmlText)

    val displayText: String
        get() = ComposerDraft.MENTION_ANCHOR.replace(text) { "@" + it.groupValues[1] }

    /**
     * onComplete runs on success and on failure alike. A failure also shows a toast and leaves the
     * fields unchanged.
     */
    fun toggleCheer(handler: SubscriptionHandler?, onComplete: MNAction) =
        NetworkPresenter.toggleCommentCheer(handler, id, { copyFrom(it); onComplete.run() },
            { ToastUtil.showError(it); onComplete.run() })

    fun openAttachedMedia() {
        asset?.let { AppUtil.launchBrowser(it.url) }
    }

    /**
     * Copies only what an edit or a cheer can change; id, parentId and creator stay as they were.
     */
    internal fun copyFrom(other: Comment) {
        htmlText = other.htmlText
        replyCount = other.replyCount
        cheerCount = other.cheerCount
        cheered = other.cheered
        asset = other.asset
    }
}
