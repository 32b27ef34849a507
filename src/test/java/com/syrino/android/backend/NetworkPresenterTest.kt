/*
 * Robolectric tests of NetworkPresenter against a local API stub server. A fresh server is started
 * for each test, and before each test the config points at it and the first account signs in by
 * token. await turns a success/error callback pair into a blocking call and returns whichever
 * value arrived, so each test casts the result to what it expects or to CommandError. page and
 * conversations wrap the two list calls and pull out message ids and conversation records.
 */
package com.syrino.android.backend

import com.syrino.android.models.data.User
import com.syrino.android.models.json.body.ChatMessageBody
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.chat.ChatMessageData
import com.syrino.android.models.json.data.chat.ConversationData
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.api.ApiServer
import stubs.start.waitFor

@RunWith(RobolectricTestRunner::class)
class NetworkPresenterTest {
    private lateinit var server: ApiServer
    /**
     * This handler always reports active, so the presenter delivers every answer; the last test
     * shows what happens when a handler says no.
     */
    private val active = SubscriptionHandler { true }

    @Before
    fun start() {
        server = ApiServer().start()
        // The base URL is set before signIn, so the user refresh goes to the stub server.
        AppConfig.apiBaseUrl = server.baseUrl
        signIn("token-ada")
    }

    @After
    fun stop() = server.stop()

    private fun signIn(token: String) {
        AppConfig.apiToken = token
        // Refreshing the current user with the new token makes every later call in the test run as
        // that account.
        await<Unit> { ok, err -> User.current().refresh({ ok.accept(Unit) }, err) }
    }

    /**
     * Both callbacks write to the same variable, so a caller tells success from failure only by
     * the type of the returned value. waitFor holds the test until one callback has run.
     */
    private fun <T> await(call: (MNConsumer<T>, MNConsumer<CommandError>) -> Unit): Any? {
        var answer: Any? = null
        var done = false
        call({ answer = it; done = true }, { answer = it; done = true })
        waitFor { done }
        return answer
    }

    /**
     * Asks for two messages older than the given id (0 means the newest) and returns their ids,
     * oldest first.
     */
    private fun page(conversationId: Long, before: Long) = (await<ListData> { ok, err ->
        NetworkPresenter.getMessages(active, conversationId, before, 2, ok, err)
    } as ListData).items.map { (it as ChatMessageData).id }

    private fun conversations() = (await<ListData> { ok, err ->
        NetworkPresenter.getConversations(active, 1, 20, ok, err)
    } as ListData).items.map { it as ConversationData }

    /**
     * Conversation 10 on the stub holds ids 1001–1005. Before 0 gives the newest two; each next
     * call passes the oldest id seen so far; before 1001 gives an empty page, which ends paging.
     */
    @Test
    fun messagesPageBackwardsUntilAnEmptyPage() {
        assertEquals(listOf(1004L, 1005L), page(10, 0))
        assertEquals(listOf(1002L, 1003L), page(10, 1004))
        assertEquals(listOf(1001L), page(10, 1002))
        assertEquals(emptyList<Long>(), page(10, 1001))
    }

    @Test
    fun aSentMessageIsStoredAndUnreadForTheOtherMemberUntilMarkedRead() {
        // The sent message comes back from the server marked as the sender's own, and it becomes
        // the newest message after 1005.
        val sent = await<ChatMessageData> { ok, err ->
            NetworkPresenter.sendMessage(active, 10, ChatMessageBody("text", text = "See you there"), ok, err)
        } as ChatMessageData
        assertTrue(sent.isCurrentUser)
        assertEquals(listOf(1005L, sent.id), page(10, 0))

        // Seen from the other member's account, the same message counts as one unread, is the
        // conversation's last message, and is not their own.
        signIn("token-brook")
        val seen = conversations().first { it.id == 10L }
        assertEquals(1, seen.unreadMessageCount)
        assertEquals("See you there", seen.lastMessage.htmlText)
        assertFalse(seen.lastMessage.isCurrentUser)

        // Marking conversation 10 read as this member brings their unread count back to 0.
        await<Unit> { ok, err -> NetworkPresenter.markMessagesRead(active, 10, { ok.accept(Unit) }, err) }
        assertEquals(0, conversations().first { it.id == 10L }.unreadMessageCount)
    }

    @Test
    fun aFirstPairMessageCreatesTheConversationAndArchiveRemovesIt() {
        // With no pair conversation for member 3 yet, the answer is an empty conversation record
        // rather than an error.
        val none = await<ConversationData> { ok, err -> NetworkPresenter.getMemberConversation(active, 3, ok, err) }
        assertTrue((none as ConversationData).isEmpty)

        // The first message creates the conversation and carries it back. The conversation's title
        // is the other member's full name, and its last message is this one.
        val first = await<ChatMessageData> { ok, err ->
            NetworkPresenter.sendFirstPairMessage(active, 3, ChatMessageBody("link", link = "https://example.org/a"), ok, err)
        } as ChatMessageData
        val created = first.conversation!!
        assertEquals("Cyrus Mendez", created.title)
        assertEquals(first.id, created.lastMessage.id)
        assertTrue(conversations().any { it.id == created.id })

        // Once archived, the conversation is no longer in the list.
        await<Unit> { ok, err -> NetworkPresenter.archiveConversation(active, created.id, { ok.accept(Unit) }, err) }
        assertFalse(conversations().any { it.id == created.id })
    }

    @Test
    fun aServerErrorReachesOnError() {
        // Conversation 999 does not exist on the stub; the server's error text reaches the error
        // callback as a CommandError message.
        val error = await<ListData> { ok, err -> NetworkPresenter.getMessages(active, 999, 0, 2, ok, err) }
        assertEquals("Conversation not found", (error as CommandError).message)
    }

    @Test
    fun anAnswerForAnInactiveHandlerIsDropped() {
        // The handler records that it was asked and reports inactive; once it has been asked,
        // neither callback may have run.
        var asked = false
        var answered = false
        NetworkPresenter.getMessages({ asked = true; false }, 10, 0, 2, { answered = true }, { answered = true })
        waitFor { asked }
        assertFalse(answered)
    }
}
