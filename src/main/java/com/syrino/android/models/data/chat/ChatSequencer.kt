/*
 * Turns a Conversation, read as an ordered run of MessageSets, into a flat list of display rows.
 * The rows are rebuilt from scratch after a clear or a backwards fetch. count, getItem and
 * iterator read the built rows, while the paging flags and fetchNext are delegated unchanged to
 * the conversation. create builds the rows once, so a new sequencer is never read empty by
 * mistake.
 */
package com.syrino.android.models.data.chat

import com.syrino.android.models.component.chat.detail.ChatAttributionModel
import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.component.chat.detail.ChatSeparatorModel
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler

/**
 * A conversation's rows: a separator where the conversation starts or resumes after the separator
 * pause, an attribution where the sender changes or resumes after the gap pause, and a row for
 * each message. Paging goes backwards through the conversation; a fetch answers the number of
 * rows it added.
 */
class ChatSequencer private constructor(private val conversation: Conversation) : IndexablePageableModel<ChatComponentModel> {
    private val rows = ArrayList<ChatComponentModel>()

    override val count: Int
        get() = rows.size
    override val hasNext: Boolean
        get() = conversation.hasNext
    override val hasPrevious: Boolean
        get() = conversation.hasPrevious
    override val loadStrategy: Int
        get() = conversation.loadStrategy

    override fun getItem(index: Int) = rows[index]

    override fun iterator(): Iterator<ChatComponentModel> = rows.iterator()

    override fun clear() {
        conversation.clear()
        // Rebuilds after the conversation's clear so the rows reflect its new state.
        rebuild()
    }

    override fun fetchPrevious(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
        // Row count before the fetch. After the full rebuild, the difference is reported as the
        // number added, separators and attributions included: 40 rows before and 47 after answers
        // 7.
        val before = rows.size
        conversation.fetchPrevious(handler, {
            rebuild()
            onSuccess.accept(rows.size - before)
        }, onError)
    }

    override fun fetchNext(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) =
        conversation.fetchNext(handler, onSuccess, onError)

    fun rebuild() {
        rows.clear()
        var previous: MessageSet? = null
        // Sets are visited in the order the conversation yields them, and rows follow that order.
        for (set in conversation) {
            val first = set.firstMessage
            // The first set always gets a separator. A later set gets one when its first message
            // is past the separator threshold from the previous set's last message.
            val separated = previous == null || first.exceedsSeparatorThreshold(previous.lastMessage)
            if (separated) rows.add(ChatSeparatorModel(set.firstMessageEpoch))
            // A separated set always gets an attribution. Otherwise one appears when the sender
            // changes or the gap threshold is passed. previous!! holds here because separated is
            // false only when previous is set.
            if (separated || previous!!.creatorId != set.creatorId || first.exceedsGapThreshold(previous.lastMessage))
                rows.add(ChatAttributionModel(first.creator, set.firstMessageEpoch))
            set.forEach { rows.add(ChatMessageModel(it)) }
            previous = set
        }
    }

    companion object {
        @JvmStatic
        fun create(conversation: Conversation) = ChatSequencer(conversation).apply { rebuild() }
    }
}
