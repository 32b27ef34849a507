/*
 * Models one chat conversation around its ConversationData and keeps the loaded messages as
 * MessageSet runs ordered by time. A hash set of message ids makes every insert skip duplicates.
 * History is paged backwards only: fetchPrevious sends the id of the earliest loaded message as a
 * cursor, and each returned message goes through addMessage, which merges it into a run or inserts
 * and splits runs. After registerReceiver, realtime messages are added on the UI thread before the
 * new-message and data-updated listeners fire, and typing events go to the typing listener. A
 * conversation built locally counts as new while its data is empty; tryFetchingIfNew or the first
 * sent message replaces that data with a server conversation and registers it with Conversations.
 */
package com.syrino.android.models.data.chat

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.User
import com.syrino.android.models.data.content.DraftChat
import com.syrino.android.models.json.body.ChatMessageBody
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.ChatMessageData
import com.syrino.android.models.json.data.chat.ChatUnreadCountData
import com.syrino.android.models.json.data.chat.ConversationData
import com.syrino.android.models.json.data.chat.TypingEventData
import com.syrino.android.models.utils.HtmlUtil
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.Analytics
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.network.pusher.Realtime
import com.syrino.android.presenters.network.pusher.RealtimeEvent
import com.syrino.android.presenters.network.pusher.RealtimeSession
import com.syrino.android.presenters.network.pusher.events.ChatMessageEvent
import com.syrino.android.presenters.network.pusher.events.ChatTypingEvent
import com.syrino.android.presenters.network.pusher.triggers.ChatTypingTrigger
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.ChainedExecutor
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.navigation.FragmentNavigator
import timber.log.Timber

/**
 * Built only through the companion factories, which decide whether the stored last message seeds
 * the message list and whether backward paging is allowed.
 */
class Conversation private constructor(private val data: ConversationData) : IndexablePageableModel<MessageSet>
{
    /**
     * Counts distinct messages held, not sets; getItem and the iterator work on sets, whose number
     * is messageSetCount.
     */
    override val count: Int
        get() = messageIds.size
    /**
     * Newer messages arrive only through realtime events or sends, so forward paging never applies
     * and fetchNext always reports an error.
     */
    override val hasNext: Boolean
        get() = false
    /**
     * Starts true and turns false once a page comes back empty, or in clear and beginWithMember
     * for a conversation that has no server history.
     */
    override var hasPrevious: Boolean = true
        private set
    override val loadStrategy: Int
        get() = 1

    val isNew: Boolean
        get() = data.isEmpty

    /**
     * Sets are ordered oldest first by their first message epoch; addMessage keeps that order, and
     * a set is extended only by the same creator within the gap and separator thresholds.
     */
    private val messageList : MutableList<MessageSet> = ArrayList()
    /**
     * Holds the id of every message placed in any set, so duplicates from paging overlap, realtime
     * echoes or send responses are dropped.
     */
    private val messageIds : HashSet<Long> = HashSet()

    /**
     * The exact event instances are kept so unregisterReceiver can remove the same listeners it
     * registered.
     */
    private var realtimeMessageEvent : RealtimeEvent? = null
    private var realtimeTypingEvent : RealtimeEvent? = null

    private var onNewMessageEventHandler : MNAction? = null
    private var onDataUpdatedHandler : MNAction? = null
    private var onTypingEventHandler : MNConsumer<TypingEventData>? = null

    val id : Long
        get() = data.id
    val type : String
        get() = data.type
    val realtimeChannel : String
        get() = data.channelName
    val isSingleUser : Boolean
        get() = type == "Pair"
    val isMultiUser : Boolean
        get() = type.isEqualAny("Network", "Circle", "Course")
    val updatedAtAgeInSeconds : Long
        get() = data.lastMessageAgeInSeconds
    val hasLastMessage : Boolean
        get() = messageList.isNotEmpty()
    val lastMessage : ChatMessageData
        get() = messageList.last().lastMessage
    val lastMessageAt : String
        get() = data.lastMessageAt
    val isUnread : Boolean
        get() = data.unreadMessageCount > 0
    val unreadCount : Int
        get() = data.unreadMessageCount

    val messageSetCount : Int
        get() = messageList.size
    val isEmpty : Boolean
        get() = messageList.isEmpty()
    val pairedMember : PersonThinData?
        get()
        {
            // Walks users from the end and returns the last one who is not the current user. For
            // beginWithMember's list [member, current], the walk skips current and returns member.
            // It returns null when users is empty or holds only the current user.
            val iterator = data.users.listIterator(data.users.size)

            while(iterator.hasPrevious())
            {
                val member = iterator.previous()

                if(member.id != User.current().id)
                    return member
            }

            return null
        }

    val avatarUrl : String
        get() = data.avatarUrl
    val title : String
        get() = data.title
    val previewText : String
        get()
        {
            // Both checks mean the message list is empty, which happens for a conversation created
            // without a last message.
            if(isEmpty || !hasLastMessage)
                return getString(R.string.chat_was_started)

            // Non-text types show a fixed label, a link shows its URL, and any other type shows
            // its HTML stripped to plain text.
            var text : String = when(lastMessage.type)
            {
                "file" -> getString(R.string.shared_file)
                "link" -> lastMessage.link
                "image" -> getString(R.string.shared_image)
                "video" -> getString(R.string.shared_video)
                else -> HtmlUtil.stripHtml(lastMessage.htmlText)
            }

            // Messages sent by the current user are wrapped in a template around the preview text.
            if(lastMessage.isCurrentUser)
                text = getStringTemplate(R.string.last_message_template, text)

            return  text
        }


    override fun clear()
    {
        messageList.clear()
        messageIds.clear()
        // Reseeds with the stored last message so a cleared conversation still has a preview and a
        // paging cursor; one started locally has neither, nor any history to page.
        if(data.lastMessage.isNotEmpty)
            addMessage(data.lastMessage, false)

        // Paging stays allowed for any conversation the server knows of, even when the reseeded
        // list is empty.
        hasPrevious = !isNew
    }


    /**
     * Reports success with 0 when paging is exhausted, so callers can treat "nothing more" like an
     * empty page.
     */
    override fun fetchPrevious(handler : SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>)
    {
        if(!hasPrevious)
        {
            Timber.d("Conversation Messages are fully loaded. Nothing more to paginate.")
            MNCallback.safeInvoke(onSuccess, 0)
            return
        }

        // The cursor is the first message of the earliest set: with sets starting at ids 40 and
        // 55, the request asks for messages before 40. An empty list sends 0.
        val lastMessageId : Long = when
        {
            messageList.isEmpty() -> 0L
            else -> messageList.first().firstMessageId
        }

        Timber.d("Fetching Messages from Last Message: $lastMessageId...")

        NetworkPresenter.getMessages(handler, id, lastMessageId, AppConfig.chatPageSize,
            { onMessagesFetched(onSuccess, it) },
            { onFetchMessagesError(onError, it) })
    }

    private fun onMessagesFetched(onSuccess: MNConsumer<Int>, result : ListData)
    {
        Timber.d("Fetched ${result.items.size} Messages...")

        // Each message goes through addMessage, so overlap with already loaded or realtime
        // messages is skipped and set ordering is preserved.
        if(result.size() > 0)
        {
            @Suppress("UNCHECKED_CAST")
            for(message in result.items as List<ChatMessageData>)
                addMessage(message, false)

            // Older messages land before the newest set, so this normally keeps the same newest
            // message while syncing the stored copy used by clear and by the preview timestamp.
            data.lastMessage = messageList.last().lastMessage
            data.updatedAt = data.lastMessage.createdAt
        }

        // An empty page ends paging, and a further fetchPrevious then returns 0 without a network
        // call.
        hasPrevious = result.items.isNotEmpty()

        MNCallback.safeInvoke(onSuccess, result.size())
        // The caller's success callback runs before the data-updated listener.
        MNCallback.safeInvoke(onDataUpdatedHandler)
    }

    private fun onFetchMessagesError(onError: MNConsumer<CommandError>, error : CommandError)
    {
        Timber.e("Could not fetch more messages: ${error.message}")
        MNCallback.safeInvoke(onError, error)
    }


    override fun fetchNext(handler : SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>)
    {
        Timber.e("Not Supported: Fetch Next Invoked")
        MNCallback.safeInvoke(onError, CommandError.badApplicationState())
    }


    override fun getItem(index : Int) : MessageSet
    {
        return messageList[index]
    }


    /**
     * Iterator for cycling over the message set
     **/
    override fun iterator(): Iterator<MessageSet>
    {
        // Reads messageList by index on each call, so sets inserted during iteration shift which
        // items are returned.
        return object : Iterator<MessageSet>
        {
            var index = 0

            override fun hasNext() : Boolean
            {
                return index < messageList.size
            }

            override fun next() : MessageSet
            {
                val item = messageList[index]
                index += 1

                return item
            }
        }
    }

    fun setDataUpdatedEventListener(handler: MNAction)
    {
        onDataUpdatedHandler = handler
    }

    fun setTypingEventListener(handler: MNConsumer<TypingEventData>)
    {
        onTypingEventHandler = handler
    }

    fun setNewMessageEventListener(handler: MNAction)
    {
        onNewMessageEventHandler = handler
    }


    fun signalTyping(typing: Boolean)
    {
        Timber.d("Signalling Typing Indicator")

        // When no channel is found for this conversation, the safe call skips the trigger and
        // nothing is sent.
        val channel = Realtime.getChannel(realtimeChannel)
        channel?.triggerEvent(ChatTypingTrigger(typing))
    }


    /**
     * Only the unread count is taken from this payload; messages and timestamps are left
     * unchanged.
     */
    fun updateFromRealtime(payload: ChatUnreadCountData)
    {
        data.unreadMessageCount = payload.unreadConversationMessageCount
    }


    /**
     * Both listeners are bound to this conversation's channel; call unregisterReceiver with the
     * same channel before discarding the conversation.
     */
    fun registerReceiver()
    {
        Timber.d("Registering New Message Receiver...")

        val messageEvent = ChatMessageEvent { data -> onRealtimeMessage(data) }
        realtimeMessageEvent = messageEvent
        RealtimeSession.registerPrivateEventListener(realtimeChannel, messageEvent)

        Timber.d("Registering Typing Indicator Receiver...")
        val typingEvent = ChatTypingEvent { data -> onTypingEventReceived(data) }
        realtimeTypingEvent = typingEvent
        RealtimeSession.registerPrivateEventListener(realtimeChannel, typingEvent)
    }


    private fun onRealtimeMessage(messageData: ChatMessageData)
    {
        val onSuccess = MNConsumer { message : ChatMessageData -> onNewMessageReceived(message) }
        val onFetchError = MNConsumer { error : CommandError -> onOverflowFetchError(error) }

        // An overflowed payload is replaced by the full message fetched by id, using the currently
        // shown fragment as the subscription handler; fetch errors are only logged, so that
        // message is not added.
        if(messageData.hasOverflow)
        {
            NetworkPresenter.getMessage(FragmentNavigator.currentFragment as SubscriptionHandler,
                id, messageData.id, onSuccess, onFetchError)
        }
        else
        {
            onSuccess.accept(messageData)
        }
    }

    private fun onNewMessageReceived(message : ChatMessageData)
    {
        // The set list, the stored data and both listeners are all updated inside one UI-thread
        // block, so UI readers see the message and the callbacks together.
        AppUtil.runOnUiThread {
            addMessage(message, true)
            data.updateFromRealtime(message)

            MNCallback.safeInvoke(onNewMessageEventHandler)
            MNCallback.safeInvoke(onDataUpdatedHandler)
        }
    }


    private fun onOverflowFetchError(error : CommandError)
    {
        Timber.w("Could not fetch overflowed message: ${error.message}")
    }

    private fun onTypingEventReceived(typingData : TypingEventData)
    {
        Timber.d("Typing Event Detected from User ${typingData.user.name}")
        AppUtil.runOnUiThread {
            MNCallback.safeInvoke(onTypingEventHandler, typingData)
        }
    }


    /**
     * Each stored event is removed only if present, and both references are cleared, so calling
     * this twice or before registering does nothing extra.
     */
    fun unregisterReceiver()
    {
        Timber.d("Unregistering New Message Receiver...")
        val messageEvent = realtimeMessageEvent
        if(messageEvent != null)
            RealtimeSession.unregisterPrivateEventListener(realtimeChannel, messageEvent)

        realtimeMessageEvent = null

        Timber.d("Unregistering Typing Indicator Receiver...")
        val typingEvent = realtimeTypingEvent
        if(typingEvent != null)
            RealtimeSession.unregisterPrivateEventListener(realtimeChannel, typingEvent)

        realtimeTypingEvent = null
    }


    /**
     * Completes with true when the conversation ends up backed by server data, and false for new
     * multi-user conversations or when none is found. If no paired member exists, it returns
     * without calling onComplete.
     */
    fun tryFetchingIfNew(handler : SubscriptionHandler, onComplete: MNConsumer<Boolean>)
    {
        if(!isNew)
        {
            MNCallback.safeInvoke(onComplete, true)
            return
        }

        if(!isSingleUser)
        {
            MNCallback.safeInvoke(onComplete, false)
            return
        }

        val partner = pairedMember ?: return
        // A cached pair conversation is reused without a network call; its data is copied in and
        // realtime listening starts here.
        val existingPairedConversation = Conversations.findCachedPairConversation(partner.id)

        if(existingPairedConversation != null)
        {
            data.copyFrom(existingPairedConversation.data)

            registerReceiver()
            MNCallback.safeInvoke(onComplete, true)
        }
        else
        {
            // Only a non-empty response is adopted and registered with Conversations; empty
            // results and errors complete with false.
            NetworkPresenter.getMemberConversation(handler, partner.id,
                { onMemberConversationFetched(onComplete, it) },
                { onMemberConversationError(onComplete, it) })
        }
    }


    private fun onMemberConversationFetched(onComplete: MNConsumer<Boolean>, conversation: ConversationData)
    {
        if(conversation.isNotEmpty)
        {
            data.copyFrom(conversation)
            Conversations.registerConversation(this, true)
            MNCallback.safeInvoke(onComplete, true)
        }
        else
        {
            MNCallback.safeInvoke(onComplete, false)
        }
    }


    private fun onMemberConversationError(onComplete: MNConsumer<Boolean>, error : CommandError)
    {
        Timber.e("Could not fetch existing member conversation: ${error.message}")
        MNCallback.safeInvoke(onComplete, false)
    }


    fun sendMessage(handler : SubscriptionHandler, draft : DraftChat,
                    onSuccess: MNAction, onError: MNConsumer<CommandError>)
    {
        // A draft may expand to several bodies; each is sent as its own task, chained in order.
        val messages = ChatMessageBody.create(draft)

        if(messages.isEmpty())
        {
            Timber.w("Chat draft did not contain content but send was requested!")
            // An empty draft is reported as success so the caller's send flow still finishes.
            MNCallback.safeInvoke(onSuccess)
            return
        }

        Timber.d("Processing ${messages.size} Chat Messages...")
        val executor = ChainedExecutor().apply {
            for(message in messages)
            {
                addTask(ChainedExecutor.ChainedTask("Send Message", true) { action, error ->
                    sendChatMessageTask(handler, message, action, error)
                })
            }
        }

        executor.execute(onSuccess, onError)
    }


    private fun sendChatMessageTask(caller : SubscriptionHandler, chatBody: ChatMessageBody,
                                    onSuccess: MNAction, onError: MNConsumer<CommandError>)
    {
        sendChatMessage(caller, chatBody, onSuccess, onError)
    }


    private fun sendChatMessage(caller : SubscriptionHandler, body: ChatMessageBody,
                                onSuccess: MNAction, onError: MNConsumer<CommandError>)
    {
        // A new pair conversation has no server conversation to post into, so its first message is
        // sent to the partner, with -1 when no partner is found. Because the tasks are chained, a
        // later body from the same draft runs after onFirstMessageSent has replaced the data.
        if(isSingleUser && isNew)
        {
            Analytics.sendGAEvent("user_content_interaction", "create_message", null)
            val partnerId = pairedMember?.id ?: -1L
            NetworkPresenter.sendFirstPairMessage(caller, partnerId, body,
                { onFirstMessageSent(onSuccess, onError, it) }, onError)
        }
        else
        {
            NetworkPresenter.sendMessage(caller, id, body,
                { onMessageSent(onSuccess, it) }, onError)
        }
    }


    private fun onFirstMessageSent(onSuccess: MNAction, onError: MNConsumer<CommandError>,
                                   result : ChatMessageData)
    {
        // The response must carry its parent conversation, which replaces the local data; without
        // it, the send fails with badResponse even though the message was sent.
        val conversation = result.conversation
        if(conversation != null)
        {
            // The message is added before the data is replaced, so the list already holds it when
            // Conversations registers this instance.
            addMessage(result, false)
            data.copyFrom(conversation)
            Conversations.registerConversation(this, true)
            MNCallback.safeInvoke(onSuccess)
        }
        else
        {
            Timber.e("Message did not return with parent conversation object!")
            MNCallback.safeInvoke(onError, CommandError.badResponse())
        }
    }


    private fun onMessageSent(onSuccess: MNAction, result : ChatMessageData)
    {
        // The sent message is added locally, so a later realtime echo with the same id is dropped
        // as a duplicate.
        addMessage(result, false)
        MNCallback.safeInvoke(onSuccess)
    }


    fun markRead(handler: SubscriptionHandler, onComplete: MNAction = MNAction { })
    {
        // A new conversation returns without calling onComplete.
        if(isNew)
            return

        Timber.d("Marking Conversation as Read...")
        NetworkPresenter.markMessagesRead(handler, id,
            { onMarkReadSuccess(onComplete) }, { onMarkReadError(onComplete, it) })
    }


    private fun onMarkReadSuccess(onComplete: MNAction)
    {
        // The unread count is cleared only after the server confirms; on error it stays as it was,
        // but onComplete still runs.
        data.unreadMessageCount = 0
        MNCallback.safeInvoke(onComplete)
    }


    private fun onMarkReadError(onComplete: MNAction, error : CommandError)
    {
        Timber.w("Failed to mark conversation as read: ${error.message}")
        MNCallback.safeInvoke(onComplete)
    }


    fun archive(handler : SubscriptionHandler, onComplete: MNAction = MNAction { })
    {
        // As in markRead, onComplete is not invoked for a new conversation.
        if(isNew)
            return

        Conversations.archive(handler, id, onComplete)
    }


    /**
     * There are three placements: the first message of an empty list starts a set, a message older
     * than the newest loaded message is inserted in order, and any other message is appended. Only
     * the paths that store a message record its id.
     */
    private fun addMessage(data : ChatMessageData, isRealtime : Boolean)
    {
        if(messageIds.contains(data.id))
        {
            Timber.w("Attempted to add a duplicate chat message: ${data.id}")
            return
        }

        val messageEpoch = data.createdAtEpoch
        if(messageList.isEmpty())
        {
            messageList.add(MessageSet.create(data))
            messageIds.add(data.id)
        }
        else if(messageEpoch < lastMessage.createdAtEpoch)
        {
            var index = 0

            while(index < messageList.size)
            {
                val messageSet = messageList[index]
                // Guards the look-ahead at index + 1 in the range check below.
                val isLastSet = (index + 1) >= messageList.size

                // This can match only at index 0, since any later set would already have been
                // caught by the previous set's range check. Example: sets starting at 100 and 200,
                // incoming 50, merged into the first set or prepended as a new set.
                if(messageEpoch < messageSet.firstMessageEpoch)
                {
                    //Realtime messages older than the earliest loaded set are ignored
                    if(!isRealtime)
                    {
                        // Ids are recorded only here, so a dropped realtime message can still be
                        // added later through paging.
                        if(messageSet.creatorId == data.creatorId
                                && !data.exceedsGapThreshold(messageSet.lastMessage)
                                && !data.exceedsSeparatorThreshold(messageSet.lastMessage))
                        {
                            messageSet.add(data)
                        }
                        else
                        {
                            messageList.add(index, MessageSet.create(data))
                        }

                        messageIds.add(data.id)
                    }

                    break
                }
                else if((messageEpoch >= messageSet.firstMessageEpoch && isLastSet)
                    || (messageEpoch >= messageSet.firstMessageEpoch
                    && messageEpoch < messageList[index + 1].firstMessageEpoch))
                {
                    if(messageSet.creatorId == data.creatorId
                            && !data.exceedsGapThreshold(messageSet.lastMessage)
                            && !data.exceedsSeparatorThreshold(messageSet.lastMessage))
                    {
                        messageSet.add(data)
                    }
                    else
                    {
                        messageList.add(index + 1, MessageSet.create(data))
                        //We need to split up the set
                        val splitSet = messageSet.splitFrom(messageEpoch)

                        if(!splitSet.isEmpty)
                            messageList.add(index + 2, splitSet)
                    }

                    messageIds.add(data.id)
                    break
                }

                index++
            }
        }
        else
        {
            // Compares with the newest message of the last set, so consecutive messages from one
            // creator stay grouped until a threshold is exceeded.
            if(lastMessage.creatorId == data.creatorId
                    && !data.exceedsGapThreshold(lastMessage)
                    && !data.exceedsSeparatorThreshold(lastMessage))
            {
                messageList.last().add(data)
            }
            else
            {
                messageList.add(MessageSet.create(data))
            }

            messageIds.add(data.id)
        }
    }

    companion object
    {
        // The data starts default and counts as new while it reports empty, and hasPrevious keeps
        // its initial true until clear.
        @JvmStatic
        fun empty(): Conversation
        {
            return Conversation(ConversationData())
        }

        @JvmStatic
        fun create(conversation: ConversationData): Conversation
        {
            val result = Conversation(conversation)

            // Seeds the list with the stored last message so the preview and the paging cursor
            // work before any fetch.
            if(conversation.lastMessage.isNotEmpty)
                result.addMessage(conversation.lastMessage, false)

            return result
        }


        @JvmStatic
        fun beginWithMember(member: Person): Conversation
        {
            // Users are listed as [member, current], which pairedMember walks backwards to find
            // the member. All three timestamps use the same server-time source.
            val data = ConversationData().apply {
                title =  member.fullName
                type = "Pair"
                avatarUrl = member.avatarUrl
                createdAt = TimeKeeper.getInstance().serverTimeISO8601
                updatedAt = TimeKeeper.getInstance().serverTimeISO8601
                lastMessageAt = TimeKeeper.getInstance().serverTimeISO8601
                users = arrayListOf(member.toPersonThin(), User.current().toPersonThin())
            }

            return Conversation(data).apply {
                // A locally begun conversation has no server history, so fetchPrevious returns 0
                // immediately.
                hasPrevious = false
            }
        }
    }
}
