package com.syrino.android.models.json.body

import com.syrino.android.models.data.content.DraftChat

/**
 * One message to send. A draft becomes a text message, a message for its attachment and one for
 * its link, in that order, each only when present.
 */
class ChatMessageBody(
    val type: String,
    val text: String = "",
    val link: String = "",
    val fileName: String = "",
    val thumbnailUrl: String = ""
) {
    companion object {
        @JvmStatic
        fun create(draft: DraftChat): List<ChatMessageBody> {
            val result = ArrayList<ChatMessageBody>()
            if (draft.content.isNotBlank())
                result.add(ChatMessageBody("text", text = draft.content))
            draft.asset?.let {
                result.add(ChatMessageBody(it.type, link = it.url, fileName = it.fileName, thumbnailUrl = it.thumbnailUrl))
            }
            draft.link?.takeIf { it.isNotBlank() }?.let { result.add(ChatMessageBody("link", link = it)) }
            return result
        }
    }
}
