package com.syrino.android.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrino.android.R
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.chat.CircleConversationDetailFragment
import com.syrino.android.views.fragments.chat.CourseConversationDetailFragment
import com.syrino.android.views.fragments.chat.NetworkConversationDetailFragment
import com.syrino.android.views.fragments.chat.PairConversationDetailFragment
import com.syrino.android.views.navigation.FragmentNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.pusher.PusherServer
import stubs.start.AppHost
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ConversationListTest {
    private val host = AppHost().apply { await { "Intro to Joinery" in AppHost.texts(view()) } }

    @After
    fun stop() = host.stop()

    private fun texts(): List<String> = AppHost.texts(host.view())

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
        assertEquals(200, responseCode)
    }

    @Test
    fun startShowsTheConversationsAndTheSpaceMembers() {
        host.await { texts().containsAll(listOf("Chat", "Brook", "Cyrus", "Dana", "Brook Tanaka",
            "This guide helped me a lot.", "Makers Guild", "Woodworking Circle")) }
        assertEquals("2", text(row("Brook Tanaka"), R.id.indicator_badge))
        assertFalse(row("Woodworking Circle").requireViewById<View>(R.id.indicator_badge).isShown)
    }

    @Test
    fun aRowOpensTheDetailOfItsType() {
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
        host.await { FragmentNavigator.getCurrentFragment() is SpaceMembersFragment && "Cyrus Mendez" in texts() }
        row("Cyrus Mendez").performClick()
        host.await { FragmentNavigator.getCurrentFragment() is PairConversationDetailFragment }
    }

    @Test
    fun pullToRefreshReloadsAndStopsTheSpinner() {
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
        host.await { host.pusher.subscriberCount("private-user-1") == 1 }
        PusherServer.trigger(host.pusher.triggerUrl, "private-user-1", "update_conversation_unread_count",
            """{"conversationId":11,"unreadConversationMessageCount":7}""")
        host.await { text(row("Makers Guild"), R.id.indicator_badge) == "7" }
    }

    @Test
    fun aMessageFromAnotherMemberChangesThePreview() {
        host.await { host.pusher.subscriberCount("private-conversation-10") == 1 }
        post("token-brook", "/conversations/10/messages", """{"type":"text","text":"Glue dries overnight."}""")
        host.await { text(row("Brook Tanaka"), R.id.content_text) == "Glue dries overnight." }
        host.await { text(row("Brook Tanaka"), R.id.indicator_badge) == "3" }
    }
}
