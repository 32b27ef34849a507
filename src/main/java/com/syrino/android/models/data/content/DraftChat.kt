package com.syrino.android.models.data.content

import com.syrino.android.models.json.data.AssetData

/**
 * The chat message being written: its text and at most one attachment, an uploaded image or file
 * or a link resolved from the text. There is one current draft.
 */
class DraftChat private constructor() : ComposerDraft() {
    val asset: AssetData?
        get() = attachment?.takeIf { it.type != "link" }

    val link: String?
        get() = attachment?.takeIf { it.type == "link" }?.url

    companion object {
        private var current = DraftChat()

        @JvmStatic
        fun current() = current

        @JvmStatic
        fun clear() {
            current = DraftChat()
        }
    }
}
