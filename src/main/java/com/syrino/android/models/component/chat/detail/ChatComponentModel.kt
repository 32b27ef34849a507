package com.syrino.android.models.component.chat.detail

import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.ChatMessageData

/** A row of a conversation: a separator, an attribution or a message. */
abstract class ChatComponentModel : ComponentModel<ChatComponentModel>()

/** The time a group of messages starts after a pause. */
class ChatSeparatorModel(var timestamp: Long = 0L) : ChatComponentModel() {
    fun copy(other: ChatSeparatorModel) {
        timestamp = other.timestamp
    }
}

/** Who wrote the messages below, and when the first one was written. */
class ChatAttributionModel(var member: PersonThinData = PersonThinData(), var timestamp: Long = 0L) : ChatComponentModel() {
    fun copy(other: ChatAttributionModel) {
        member = other.member
        timestamp = other.timestamp
    }
}

class ChatMessageModel(var message: ChatMessageData = ChatMessageData()) : ChatComponentModel() {
    fun copy(other: ChatMessageModel) {
        message = other.message
    }
}
