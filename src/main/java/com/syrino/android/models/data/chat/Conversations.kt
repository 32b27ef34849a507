/*
 * Holds one shared in-memory list of Conversation objects. The list is filled page by page from
 * NetworkPresenter, and also by registerConversation when a screen opens one directly. Each added
 * conversation gets a data-updated listener that fires the single onUpdated listener, and
 * optionally its realtime receiver. clear and archive unregister receivers before dropping
 * conversations. Paging goes forwards only, so fetchPrevious reports an error.
 */
package com.syrino.android.models.data.chat

import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.models.json.data.chat.ChatUnreadCountData
import com.syrino.android.models.json.data.chat.ConversationData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.utils.DialogUtil

/**
 * The signed-in user's conversations, most recent first, paged forwards from the API and shared by
 * the list and the detail screens. Each listed conversation keeps its realtime receiver, so a new
 * message updates it and the list hears of it.
 */
object Conversations : IndexablePageableModel<Conversation> {
    private const val PAGE_SIZE = 20

    private val conversations = mutableListOf<Conversation>()
    /**
     * Counts the pages received. The next request asks for page pagesLoaded + 1, so pages are
     * numbered from 1.
     */
    private var pagesLoaded = 0
    private var onUpdated: MNAction? = null

    override val count: Int
        get() = conversations.size
    override var hasNext: Boolean = true
        private set
    override val hasPrevious: Boolean
        get() = false
    override val loadStrategy: Int
        get() = 2

    override fun getItem(index: Int): Conversation = conversations[index]

    /**
     * Iterates a copy, so the list can change while a caller walks it.
     */
    override fun iterator(): Iterator<Conversation> = conversations.toList().iterator()

    override fun clear() {
        // Receivers are unregistered before the list is emptied.
        conversations.forEach { it.unregisterReceiver() }
        conversations.clear()
        pagesLoaded = 0
        hasNext = true
        MNCallback.safeInvoke(onUpdated)
    }

    override fun fetchPrevious(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) =
        MNCallback.safeInvoke(onError, CommandError.badApplicationState())

    override fun fetchNext(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getConversations(handler, pagesLoaded + 1, PAGE_SIZE, { page ->
            pagesLoaded++
            hasNext = page.size() == PAGE_SIZE
            // hasNext was just set from the page size: a full page of 20 keeps it true, while a
            // page of 13 ends paging. before lets the callback report only what this page added.
            val before = count
            for (data in page.items.filterIsInstance<ConversationData>())
                // Skips ids already listed, such as one registered by a detail screen, so
                // duplicates are not counted. New conversations are appended at the end with their
                // receiver registered.
                if (conversations.none { it.id == data.id }) add(Conversation.create(data), count, true)
            MNCallback.safeInvoke(onSuccess, count - before)
        }, onError)

    fun setConversationUpdatedListener(listener: MNAction?) {
        onUpdated = listener
    }

    @JvmStatic
    fun registerConversation(conversation: Conversation, listen: Boolean) {
        val index = conversations.indexOfFirst { it.id == conversation.id }
        // This exact object is already held, so nothing changes and no update is sent.
        if (index >= 0 && conversations[index] === conversation) return
        // Another object with the same id is removed and its receiver unregistered, and the new
        // one takes its position. An unknown id (index -1) is inserted at the top, position 0.
        if (index >= 0) conversations.removeAt(index).unregisterReceiver()
        add(conversation, maxOf(index, 0), listen)
        MNCallback.safeInvoke(onUpdated)
    }

    private fun add(conversation: Conversation, index: Int, listen: Boolean) {
        conversations.add(index, conversation)
        // Each added conversation reports its own data changes as a list update.
        conversation.setDataUpdatedEventListener { MNCallback.safeInvoke(onUpdated) }
        if (listen) conversation.registerReceiver()
    }

    /**
     * Searches only the loaded list and answers the first one-to-one conversation whose paired
     * member has that id, or null.
     */
    @JvmStatic
    fun findCachedPairConversation(partnerId: Long): Conversation? =
        conversations.firstOrNull { it.isSingleUser && it.pairedMember?.id == partnerId }

    /**
     * Entries are removed only after the API confirms. A failure shows an error dialog, and
     * onComplete is not called.
     */
    @JvmStatic
    fun archive(handler: SubscriptionHandler, id: Long, onComplete: MNAction) =
        NetworkPresenter.archiveConversation(handler, id, {
            conversations.filter { it.id == id }.forEach { it.unregisterReceiver(); conversations.remove(it) }
            MNCallback.safeInvoke(onUpdated)
            MNCallback.safeInvoke(onComplete)
        }, { DialogUtil.showError(it) })

    @JvmStatic
    fun updateFromRealtime(payload: ChatUnreadCountData) {
        // When no loaded conversation has that id, nothing happens and no update is sent.
        conversations.firstOrNull { it.id == payload.conversationId }?.updateFromRealtime(payload) ?: return
        MNCallback.safeInvoke(onUpdated)
    }
}
