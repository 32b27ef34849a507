/*
 * Robolectric tests of the pair conversation screen running in MainActivity, against local API and
 * Pusher stub servers started for each test. The API's publishes are relayed to Pusher. Each test
 * signs in as the first account and opens a conversation, either from the server's list or by
 * member. It then reads the screen back through texts(), a recursive walk over the text views that
 * are shown. The tall screen qualifier lets every row of these short conversations be laid out at
 * once. await waits on a condition, so most assertions hold until the screen or server catches up.
 * stop clears the conversation registry and realtime channels between tests.
 */
package com.syrino.android.chat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.syrino.android.MainActivity
import com.syrino.android.R
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.User
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.models.data.content.DraftChat
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.ConversationData
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.network.pusher.RealtimeSession
import com.syrino.android.views.fragments.chat.PairConversationDetailFragment
import com.syrino.android.views.navigation.FragmentNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiServer
import stubs.pusher.PusherAuth
import stubs.pusher.PusherServer
import stubs.start.waitFor as await
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.TimeZone

/** The conversation detail screen in MainActivity, against the API and Pusher stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ConversationDetailTest {
    private val pusher = PusherServer().start()
    private val api = ApiServer().start()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The other member's own Pusher client, created only by the live-events test and disconnected
     * in stop.
     */
    private var brook: Pusher? = null

    @Before
    fun start() {
        // A fixed UTC zone makes the day boundaries, and so the separator dates, match the
        // asserted strings.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Every event the API publishes is sent to the Pusher stub's trigger endpoint, so
        // server-side changes reach subscribed clients.
        api.publisher = ApiServer.Publisher { c, e, d -> PusherServer.trigger(pusher.triggerUrl, c, e, d) }
        AppConfig.apiBaseUrl = api.baseUrl
        AppConfig.apiToken = "token-ada"
        AppConfig.pusherPort = pusher.wsPort
        var done = false
        // The current user is refreshed before each test, and the test fails if the server rejects
        // the token.
        User.current().refresh({ done = true }, { throw AssertionError(it.message) })
        await { done }
    }

    @After
    fun stop() {
        Conversations.clear()
        RealtimeSession.unregisterSessionChannels()
        brook?.disconnect()
        api.stop()
        pusher.stop()
    }

    /** The texts shown on the screen on top but the input field's. */
    private fun texts(view: View? = FragmentNavigator.currentFragment?.view): List<String> = when (view) {
        is EditText -> emptyList()
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun conversations(): List<ConversationData> {
        var page: List<Any>? = null
        // No subscription handler is passed here; the success callback fills page, which await
        // waits on.
        NetworkPresenter.getConversations(null, 1, 20, { page = it.items }, { throw AssertionError(it.message) })
        await { page != null }
        return page!!.map { it as ConversationData }
    }

    private fun open(id: Long) {
        // The conversation is built from the server's record and registered in the shared
        // Conversations registry, which stop clears.
        val conversation = Conversation.create(conversations().first { it.id == id }).also { Conversations.registerConversation(it, true) }
        PairConversationDetailFragment.create(conversation).show()
        // Opening is complete once the last message is shown and hasPrevious is false, meaning no
        // older page is left to load.
        await { "This guide helped me a lot." in texts() && !conversation.hasPrevious }
    }

    /**
     * requireViewById throws if the current fragment's view has no such id.
     */
    private fun view(id: Int): View = FragmentNavigator.getCurrentFragment().requireView().requireViewById(id)

    private fun click(id: Int) = view(id).performClick()

    /**
     * Setting the text fires the field's listeners, which the live test relies on to send the
     * app's typing event.
     */
    private fun type(text: String) = (view(R.id.input_edit) as EditText).setText(text)

    @Test
    fun rowsShowInOrderWithSeparatorsAndOneAttributionPerSenderRun() {
        open(10)
        // From the top, the rows are: the title name, then for each day a date separator, one
        // sender name per run of messages from the same sender, and the messages themselves. Texts
        // starting with "·" are left out.
        assertEquals(listOf("Brook Tanaka", "May 1, 2024", "Brook Tanaka", "Hi Ada, are you coming on Saturday?",
            "May 1, 2024", "Ada Lovelace", "Yes! I will bring the chisels.", "May 2, 2024", "Brook Tanaka",
            "https://example.org/guides/dovetails", "This guide helped me a lot."), texts().filter { !it.startsWith("·") })

        // A long press copies the text as shown, without its HTML.
        val found = ArrayList<View>()
        // The search starts from the window's root; single() also checks that the message text
        // appears only once.
        view(R.id.input_edit).rootView.findViewsWithText(found, "This guide helped me a lot.", View.FIND_VIEWS_WITH_TEXT)
        found.single().performLongClick()
        // primaryClip is null if nothing was copied, and the !! then fails the test.
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("This guide helped me a lot.", clip.getItemAt(0).text)
    }

    @Test
    fun aSentMessageIsAddedAndTheDraftCleared() {
        open(10)
        type("See you at nine")
        click(R.id.commit_button)
        await { "See you at nine" in texts() }
        assertEquals("", DraftChat.current().content)
        assertEquals("", (view(R.id.input_edit) as EditText).text.toString())
    }

    @Test
    fun othersMessagesAndTypingArriveLiveAndOwnTypingReachesThem() {
        open(10)
        val received = ArrayList<String>()
        // The other member connects as a separate Pusher client to the stub. It authorizes the
        // private channel with a signature the stub computes from the socket id and channel name.
        val channel = Pusher(AppConfig.pusherKey, PusherOptions().setHost("localhost").setWsPort(pusher.wsPort).setUseTLS(false)
            .setChannelAuthorizer { name, socket -> "{\"auth\":\"${PusherAuth.sign(socket, name)}\"}" })
            .also { brook = it; it.connect() }
            .subscribePrivate("private-conversation-10").also { it.bindGlobal { e -> synchronized(received) { received += e.eventName } } }
        // Two subscribers means both the app and this client are listening before anything is
        // sent.
        await { pusher.subscriberCount("private-conversation-10") == 2 }

        (URL("${api.baseUrl}/conversations/10/messages").openConnection() as HttpURLConnection).run {
            setRequestProperty("Authorization", "Bearer token-brook")
            doOutput = true
            outputStream.use { it.write("{\"type\":\"text\",\"text\":\"Running late\"}".toByteArray()) }
            assertEquals(200, responseCode)
        }
        await { "Running late" in texts() }
        // A client event from the other member should make the screen show their typing line.
        channel.trigger("client-user_start_typing", "{\"user\":{\"id\":2,\"firstName\":\"Brook\"}}")
        await { "Brook is typing…" in texts() }
        // Typing in the field sends the app's own typing event, which the other client records.
        type("On my way")
        await { synchronized(received) { "client-user_start_typing" in received } }
    }

    @Test
    fun anEmptyDraftSendsNothingAndTheFirstMessageCreatesThePairChat() {
        // Member 3 has no conversation yet, so the screen opens empty with a greeting prompt.
        PairConversationDetailFragment.launchForMember(Person.create(PersonThinData(3, "Cyrus", "Mendez")))
        await { "Say hello to Cyrus!" in texts() }
        // Committing an empty draft must send nothing: once the main looper drains, the server
        // still has no conversation titled with member 3's name.
        click(R.id.commit_button)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(conversations().any { it.title == "Cyrus Mendez" })

        // The first real message creates the conversation on the server, with this text as its
        // last message.
        type("Hello Cyrus")
        click(R.id.commit_button)
        await { "Hello Cyrus" in texts() }
        assertEquals("Hello Cyrus", conversations().single { it.title == "Cyrus Mendez" }.lastMessage.htmlText)
    }

    @Test
    fun archiveLeavesTheList() {
        open(10)
        // The title bar's right icon opens the conversation's menu, whose first and only item
        // archives it.
        click(R.id.title_right_icon)
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        // Archiving finishes asynchronously, so the test waits until the server's list no longer
        // has conversation 10.
        await { conversations().none { it.id == 10L } }
    }

    @Test
    fun aFileResultForAnotherRequestIsIgnored() {
        open(10)
        // The file button starts an activity for a result; the recorded request holds the code the
        // screen waits for.
        click(R.id.file_button)
        val request = shadowOf(activity).nextStartedActivityForResult
        val file = File.createTempFile("notes", ".txt").apply { writeText("Bring glue") }
        val result = Intent().setData(Uri.fromFile(file))
        // A result whose code is one more than the request's is delivered straight to the
        // fragment. It must leave the draft with no file and no pending operation.
        FragmentNavigator.getCurrentFragment().onActivityResult(request.requestCode + 1, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(DraftChat.current().isPendingOperation || DraftChat.current().hasAnyFile)

        // The matching result, delivered through the activity, attaches the file, and its name
        // then shows on screen.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        await { file.name in texts() && DraftChat.current().hasAnyFile }
    }
}
