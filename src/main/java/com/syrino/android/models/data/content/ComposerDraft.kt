/*
 * Tracks the composer's text and attachment state for subclasses, which seed it through load when
 * editing. An attachment comes either from uploading the pending file or from resolving the first
 * link in the text, and only one is kept. A new attachment hides the existing one, and a resolved
 * link is dropped if an attachment appeared meanwhile. The uploading and isResolvingLink flags
 * make isPendingOperation true while a request is in flight.
 */
package com.syrino.android.models.data.content

import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.json.data.AssetData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler

/**
 * What the composer bar edits: text (mentions as anchors, `@[Name](memberId)`) and at most one
 * attachment, an image or file uploaded as an asset or a link resolved from the text. Dirty when
 * it differs from what it started from.
 */
abstract class ComposerDraft {
    var content: String = ""
        private set
    /**
     * Set only by load. isDirty compares against it with surrounding whitespace trimmed.
     */
    private var originalContent = ""
    private var existingAttachment: AssetData? = null
    var deleteExistingAttachment: Boolean = false
        private set
    private var newAttachment: AssetData? = null
    private var pendingAsset: FileInfo? = null
    private var uploading = false
    var isResolvingLink: Boolean = false
        private set
    /**
     * The last URL that was deleted or failed to resolve. linkInContent skips it so the same link
     * is not fetched again.
     */
    private var skippedUrl = ""

    protected fun load(content: String, attachment: AssetData?) {
        this.content = content
        originalContent = content
        existingAttachment = attachment
    }

    fun hasContent() = content.isNotEmpty()

    fun updateContent(text: String) {
        content = text
    }

    /**
     * "hi " against an original "hi" counts as clean. An existing attachment marked deleted counts
     * as a change only if there was one.
     */
    val isDirty: Boolean
        get() = content.trim() != originalContent.trim() || newAttachment != null ||
                deleteExistingAttachment && existingAttachment != null

    /**
     * A new attachment wins; otherwise the existing one is used unless it is marked deleted.
     */
    val attachment: AssetData?
        get() = newAttachment ?: existingAttachment?.takeIf { !deleteExistingAttachment }

    val hasNewAttachment get() = newAttachment != null
    val hasExistingAttachment get() = existingAttachment != null
    val hasAnyImage get() = attachment?.type == "image"
    val hasAnyFile get() = attachment?.type == "file"
    val hasAnyLink get() = attachment?.type == "link"
    val isPendingOperation get() = uploading || isResolvingLink

    val hasPendingLink: Boolean
        get() = attachment == null && linkInContent() != null

    /**
     * Reads the id group of each anchor and removes duplicates: "@[A](5) @[B](7) @[A](5)" gives
     * [5, 7].
     */
    val mentionedMemberIds: List<Long>
        get() = MENTION_ANCHOR.findAll(content).map { it.groupValues[2].toLong() }.distinct().toList()

    fun deleteAttachment() {
        // Deleting a resolved link remembers its URL so the same text does not resolve it again. A
        // new attachment is removed first, and the existing one is marked deleted only when there
        // is no new one.
        if (newAttachment?.type == "link") skippedUrl = newAttachment!!.url
        if (newAttachment != null) newAttachment = null else deleteExistingAttachment = true
    }

    fun setPendingAsset(upload: FileInfo?) {
        pendingAsset = upload
    }

    fun uploadAsset(handler: SubscriptionHandler?, onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        // With no pending file, onError gets a local error and no request is made.
        val upload = pendingAsset ?: return onError.accept(CommandError("No file to upload"))
        uploading = true
        // The file's bytes are read here, before the request starts.
        NetworkPresenter.uploadAsset(handler, upload.fileName, upload.mimeType, upload.readBytes(), {
            uploading = false
            pendingAsset = null
            newAttachment = it
            onSuccess.run()
        }, {
            uploading = false
            onError.accept(it)
        })
    }

    fun resolveLink(handler: SubscriptionHandler?, onComplete: MNAction) {
        // With no eligible URL, it completes at once without a request.
        val url = linkInContent() ?: return onComplete.run()
        isResolvingLink = true
        NetworkPresenter.resolveLink(handler, url, {
            isResolvingLink = false
            // Fills the slot only if it is still empty, so an upload that finished during
            // resolution is kept.
            if (attachment == null) newAttachment = it
            onComplete.run()
        }, {
            isResolvingLink = false
            // A URL that fails is skipped from now on; onComplete runs either way.
            skippedUrl = url
            onComplete.run()
        })
    }

    /**
     * Only the first URL in the text counts. If that URL is the skipped one, none is offered, even
     * when later URLs exist.
     */
    private fun linkInContent() = LINK.find(content)?.value?.takeIf { it != skippedUrl }

    companion object {
        /**
         * Group 1 is the display name and group 2 the numeric member id, which mentionedMemberIds
         * parses.
         */
        @JvmField
        val MENTION_ANCHOR = Regex("""@\[([^\]]+)]\((\d+)\)""")
        private val LINK = Regex("""https?://\S+""")
    }
}
