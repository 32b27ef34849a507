package com.syrino.android.models.json.data.chat

/**
 * The payload of update_conversation_unread_count: one conversation's new unread count.
 */
class ChatUnreadCountData {
    var conversationId: Long = 0L
    var unreadConversationMessageCount: Int = 0
}
