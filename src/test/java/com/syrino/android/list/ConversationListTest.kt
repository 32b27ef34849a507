/*
 * Drives the chat list through AppHost, which holds a stub API, a Pusher stub and the activity
 * controller. Each test gets its own host, which first waits for the Intro to Joinery row. Rows
 * are found in the RecyclerView by the first text they contain. post sends requests straight to
 * the stub API as another user, so changes reach the app from outside it. Live updates come
 * through Pusher triggers on private channels, and host.await polls until its condition holds.
 */
package com.syrino.android.list

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrino.android.R
import com.syrino.android.models.data.content.DraftChat
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.chat.CircleConversationDetailFragment
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.views.fragments.chat.CourseConversationDetailFragment
import com.syrino.android.views.fragments.chat.NetworkConversationDetailFragment
import com.syrino.android.views.fragments.chat.PairConversationDetailFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.ThumbnailView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.pusher.PusherServer
import stubs.start.AppHost
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ConversationListTest {
    private val host = AppHost().apply { await { "Intro to Joinery" in AppHost.texts(view()) } }

    @After
    fun stop() = host.stop()

    private fun texts(): List<String> = AppHost.texts(host.view())

    /**
     * Only laid-out children are searched, and first throws if no row's first text equals title.
     */
    private fun row(title: String): View = host.view().requireViewById<RecyclerView>(R.id.recycler).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppHost.texts(it).firstOrNull() == title }
    }

    private fun text(view: View, id: Int): String = view.requireViewById<TextView>(id).text.toString()

    /** A request to the API as another user would make it, not through the app. */
    private fun post(token: String, path: String, body: String) = (URL(host.api.baseUrl + path).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Authorization", "Bearer $token")
        outputStream.use { it.write(body.toByteArray()) }
        // Reading the response code completes the request after the body is written, and any
        // status but 200 fails the test.
        assertEquals(200, responseCode)
    }

    @Test
    fun startShowsTheConversationsAndTheSpaceMembers() {
        host.await { texts().containsAll(listOf("Chat", "Brook", "Cyrus", "Dana", "Brook Tanaka",
            "This guide helped me a lot.", "Makers Guild", "Woodworking Circle")) }
        // Brook Tanaka starts with 2 unread, while Woodworking Circle has none, so its badge is
        // hidden.
        assertEquals("2", text(row("Brook Tanaka"), R.id.indicator_badge))
        assertFalse(row("Woodworking Circle").requireViewById<View>(R.id.indicator_badge).isShown)
    }

    @Test
    fun aRowOpensTheDetailOfItsType() {
        // Each title maps to the detail fragment its conversation type opens. After each check,
        // back must show the Chat list again before the next row is clicked.
        mapOf("Brook Tanaka" to PairConversationDetailFragment::class.java, "Makers Guild" to NetworkConversationDetailFragment::class.java,
            "Woodworking Circle" to CircleConversationDetailFragment::class.java, "Intro to Joinery" to CourseConversationDetailFragment::class.java
        ).forEach { (title, type) ->
            row(title).performClick()
            host.await { FragmentNavigator.getCurrentFragment().javaClass == type }
            FragmentNavigator.handleBackPressed()
            host.await { "Chat" in texts() }
        }
    }

    @Test
    fun theAddButtonListsTheMembersAndOneStartsAPairChat() {
        host.view().requireViewById<View>(R.id.title_right_icon).performClick()
        // Waits until the members screen has loaded Cyrus Mendez, so the row exists before it is
        // clicked.
        host.await { FragmentNavigator.getCurrentFragment() is SpaceMembersFragment && "Cyrus Mendez" in texts() }
        row("Cyrus Mendez").performClick()
        host.await { FragmentNavigator.getCurrentFragment() is PairConversationDetailFragment }
    }

    @Test
    fun pullToRefreshReloadsAndStopsTheSpinner() {
        // Conversation 12 is archived on the server behind the app's back, so only a reload can
        // drop Woodworking Circle from the list.
        post("token-ada", "/conversations/12/archive", "{}")
        val swipe = host.view().requireViewById<SwipeRefreshLayout>(R.id.recycler_swipe)
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.await { !swipe.isRefreshing && "Makers Guild" in texts() }
        assertFalse("Woodworking Circle" in texts())
    }

    @Test
    fun anUnreadCountOnTheUserChannelChangesTheBadge() {
        // Pusher delivers events only to subscribers, so the trigger waits for the app's
        // subscription to private-user-1.
        host.await { host.pusher.subscriberCount("private-user-1") == 1 }
        PusherServer.trigger(host.pusher.triggerUrl, "private-user-1", "update_conversation_unread_count",
            """{"conversationId":11,"unreadConversationMessageCount":7}""")
        // An unread count of 7 for conversation 11 sets the Makers Guild badge to 7.
        host.await { text(row("Makers Guild"), R.id.indicator_badge) == "7" }
    }

    @Test
    fun aMessageFromAnotherMemberChangesThePreview() {
        host.await { host.pusher.subscriberCount("private-conversation-10") == 1 }
        // A message from Brook in conversation 10 updates the row's preview and raises its badge
        // from 2 to 3.
        post("token-brook", "/conversations/10/messages", """{"type":"text","text":"Glue dries overnight."}""")
        host.await { text(row("Brook Tanaka"), R.id.content_text) == "Glue dries overnight." }
        host.await { text(row("Brook Tanaka"), R.id.indicator_badge) == "3" }
    }

    /**
     * Opens Brook's pair chat and lets host.settle run before the test goes on.
     */
    private fun openBrook() {
        row("Brook Tanaka").performClick()
        host.await { FragmentNavigator.getCurrentFragment() is PairConversationDetailFragment }
        host.settle()
    }

    private fun back() {
        FragmentNavigator.handleBackPressed()
        host.await { FragmentNavigator.getCurrentFragment() is ConversationListFragment }
    }

    @Test
    fun backFromAReadConversationClearsItsBadge() {
        openBrook()
        // The message arrives while the chat is open, so leaving it is expected to hide the row's
        // badge.
        post("token-brook", "/conversations/10/messages", """{"type":"text","text":"Glue dries overnight."}""")
        host.await { "Glue dries overnight." in texts() }
        host.settle()
        back()
        host.await { !row("Brook Tanaka").requireViewById<View>(R.id.indicator_badge).isShown }
    }

    @Test
    fun aMessageAfterTheConversationClosedStaysUnread() {
        openBrook()
        back()
        // This message is posted only after going back, so it stays unread.
        post("token-brook", "/conversations/10/messages", """{"type":"text","text":"Glue dries overnight."}""")
        host.await { text(row("Brook Tanaka"), R.id.content_text) == "Glue dries overnight." }
        host.settle()
        var unread = -1
        // The server's own unread count is fetched so that both it and the badge are checked for
        // 1.
        NetworkPresenter.getConversation(null, 10, { unread = it.unreadMessageCount }, { throw AssertionError(it.message) })
        host.await { unread == 1 && text(row("Brook Tanaka"), R.id.indicator_badge) == "1" }
    }

    @Test
    fun anImageSentInAConversationShowsInItsRow() {
        openBrook()
        host.view().requireViewById<View>(R.id.photo_button).performClick()
        // The photo button starts an activity for a result, and the test answers it with the URI
        // of a 4 by 4 PNG.
        val request = shadowOf(host.controller.get()).nextStartedActivityForResult
        val png = File.createTempFile("bench", ".png").apply { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(host.controller.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The image must be in the draft with no operation pending before commit is pressed.
        host.await { DraftChat.current().hasAnyImage && !DraftChat.current().isPendingOperation }
        host.view().requireViewById<View>(R.id.commit_button).performClick()
        // Success is any ThumbnailView whose first child, an ImageView, holds a BitmapDrawable.
        host.await { thumbnails(host.view()).any { (it.getChildAt(0) as ImageView).drawable is BitmapDrawable } }
    }

    /**
     * A depth-first walk collecting every ThumbnailView. Because the ThumbnailView branch is
     * tested first, its own children are not searched.
     */
    private fun thumbnails(view: View): List<ThumbnailView> = when (view) {
        is ThumbnailView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { thumbnails(view.getChildAt(it)) }
        else -> emptyList()
    }
}
