/*
 * Keeps one member's messages sorted by creation time, and add preserves that order by inserting
 * before the first later message. splitFrom moves every message newer than a given time into a new
 * set. firstMessage, lastMessage, creatorId and the first-message fields throw on an empty set;
 * create avoids that by starting with one message.
 */
package com.syrino.android.models.data.chat

import com.syrino.android.models.json.data.chat.ChatMessageData

/**
 * A run of messages from one member, oldest first, shown under one attribution.
 */
class MessageSet private constructor() : Iterable<ChatMessageData> {
    private val messages = ArrayList<ChatMessageData>()

    val firstMessage: ChatMessageData
        get() = messages.first()
    val firstMessageId: Long
        get() = firstMessage.id
    val firstMessageEpoch: Long
        get() = firstMessage.createdAtEpoch
    val lastMessage: ChatMessageData
        get() = messages.last()
    val creatorId: Long
        get() = firstMessage.creatorId
    val isEmpty: Boolean
        get() = messages.isEmpty()

    fun add(message: ChatMessageData) {
        // Ties go after existing messages with the same time. With times 10, 20, 20, 30, a new
        // message at 20 is inserted at index 3, before the 30.
        val index = messages.indexOfFirst { it.createdAtEpoch > message.createdAtEpoch }
        if (index < 0) messages.add(message) else messages.add(index, message)
    }

    fun splitFrom(epoch: Long): MessageSet {
        val later = MessageSet()
        // The newer messages keep their sorted order. A message at exactly epoch stays in this
        // set.
        messages.filter { it.createdAtEpoch > epoch }.forEach { later.messages.add(it) }
        // This set may be empty afterwards, so check isEmpty before reading firstMessage.
        messages.removeAll(later.messages)
        return later
    }

    override fun iterator(): Iterator<ChatMessageData> = messages.iterator()

    companion object {
        @JvmStatic
        fun create(message: ChatMessageData) = MessageSet().apply { add(message) }
    }
}
