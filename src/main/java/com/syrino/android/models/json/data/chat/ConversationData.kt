package com.syrino.android.models.json.data.chat

import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.time.TimeKeeper

/**
 * A conversation as the API gives it for the signed-in user (title, avatar and unread count are
 * that user's). Type is Pair, Network, Circle or Course. An id of 0 means no server record yet.
 */
class ConversationData {
    var id: Long = 0L
    var type: String = ""
    var title: String = ""
    var avatarUrl: String = ""
    var channelName: String = ""
    var createdAt: String = ""
    var updatedAt: String = ""
    var lastMessageAt: String = ""
    var unreadMessageCount: Int = 0
    var users: ArrayList<PersonThinData> = arrayListOf()
    var lastMessage: ChatMessageData = ChatMessageData()

    val isEmpty: Boolean
        get() = id == 0L
    val isNotEmpty: Boolean
        get() = !isEmpty
    val lastMessageAgeInSeconds: Long
        get() = (TimeKeeper.getInstance().serverTimeMillis - TimeKeeper.parseISO8601(lastMessageAt)) / 1000L

    fun copyFrom(other: ConversationData) {
        id = other.id
        type = other.type
        title = other.title
        avatarUrl = other.avatarUrl
        channelName = other.channelName
        createdAt = other.createdAt
        updatedAt = other.updatedAt
        lastMessageAt = other.lastMessageAt
        unreadMessageCount = other.unreadMessageCount
        users = ArrayList(other.users)
        lastMessage = other.lastMessage
    }

    fun updateFromRealtime(message: ChatMessageData) {
        lastMessage = message
        lastMessageAt = message.createdAt
        updatedAt = message.createdAt
    }
}
