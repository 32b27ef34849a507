/*
 * Opens MainActivity against a local ApiServer after refreshing the current user, then checks two
 * dialogs. The first is the more menu of post 300, whose Hide post action is sent to the API. The
 * second is the members-not-mentioned popup, whose positive answer reaches the screen on top as a
 * fragment result. Screen records each onFragmentResult call as a pair of request id and data, so
 * the test can compare exactly what arrived and in which order.
 */
package com.syrino.android.post

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.syrino.android.MainActivity
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.User
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.models.data.content.Post
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.fragments.MembersNotMentionedPopup
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.utils.DialogUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiServer
import stubs.start.waitFor
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class PostMenusTest {
    class Screen : FullComponentFragment() {
        val results = mutableListOf<Pair<String, Serializable?>>()
        override fun onSetupComponents() {}
        override fun onFragmentResult(requestId: String, data: Serializable?) {
            results += requestId to data
        }
    }

    private lateinit var server: ApiServer

    @Before
    fun start() {
        server = ApiServer().start()
        AppConfig.apiBaseUrl = server.baseUrl
        AppConfig.apiToken = "token-ada"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var done = false
        // A failed refresh throws from the error callback instead of leaving waitFor waiting on
        // done.
        User.current().refresh({ done = true }, { throw AssertionError(it.message) })
        waitFor { done }
    }

    @After
    fun stop() = server.stop()

    /**
     * The cast assumes the latest dialog is an AlertDialog; the menu and the popup below both show
     * one.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun fetchPost(): Any? {
        var answer: Any? = null
        // Both callbacks store into answer, so the result is either a Post or a CommandError, and
        // waitFor ends on whichever arrives.
        NetworkPresenter.getPost(null, 300, { answer = it }, { answer = it })
        waitFor { answer != null }
        return answer
    }

    @Test
    fun hidingAnothersPostFromTheMoreMenuHidesItThroughTheApi() {
        val actions = mutableListOf<Int>()
        DialogUtil.showRootMoreMenu(PostCard.create(fetchPost() as Post)) { actions += it.menuAction }
        val list = latestDialog().listView
        assertEquals(listOf("Refresh post", "Write a new post", "Hide post"),
            (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })

        // Index 2 is Hide post in the list checked above; its view is built from the adapter so
        // performItemClick runs the list's click handling.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2L)
        waitFor { actions.isNotEmpty() }
        // The callback receives menuAction 8 for the Hide post item, and nothing else.
        assertEquals(listOf(8), actions)
        // Once hidden, fetching the same post as this user answers Post not found.
        assertEquals("Post not found", (fetchPost() as CommandError).message)
    }

    @Test
    fun theMembersPopupAnswersTheScreenOnTop() {
        val screen = Screen().also { it.show() }
        // Idling the main looper lets the fragment transaction run before the popup is shown over
        // the screen.
        shadowOf(Looper.getMainLooper()).idle()
        val dana = Person.create(PersonThinData(4, "Dana", "Okafor"))
        val requestId = MembersNotMentionedPopup.showAppropriateDialog(listOf(dana))
        shadowOf(Looper.getMainLooper()).idle()

        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The popup answered with the request id it returned and the value true, and that answer
        // reached this screen once.
        assertEquals(listOf<Pair<String, Serializable?>>(requestId to true), screen.results)
    }
}
