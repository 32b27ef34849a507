/*
 * Checks FullComponentFragment screens inside MainActivity: arguments, components, local
 * broadcasts, title updates, back navigation between screens and popups, and activity results.
 * Screen builds a title, an empty RecyclerComponent and a spinner footer in onSetupComponents, and
 * records the broadcasts and result codes that reach it. Popup adds the PopupNavigation annotation
 * and a back listener. open shows a fragment and idles the main looper, so its transaction has run
 * before a test reads the view tree.
 */
package com.syrino.android.screens

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.MainActivity
import com.syrino.android.R
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.observers.BroadcastObserver
import com.syrino.android.presenters.utils.BroadcastUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.callbacks.OnFragmentBackListener
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    open class Screen : FullComponentFragment() {
        var arg: Any? = null
        val results = mutableListOf<Int?>()
        val broadcasts = mutableListOf<Long>()
        /**
         * The title model is built with the fragment object, so a test can update it later through
         * screen.title.
         */
        val title: TitleModel = TitleModel.createFor(this).setTitle(R.string.app_name)

        override fun onSetupComponents() {
            // The argument is read during setup, so it has to be attached before the screen is
            // shown.
            arg = getArgumentSafe<Any?>("thing", null)
            TitleComponent(title).attachToFragment(this)
            // With an adapter of zero items the recycler shows its empty-state text.
            addBodyComponent(RecyclerComponent(RecyclerModel().apply { emptyStateText = "Nothing yet" })
                .setLayoutManager(LinearLayoutManager(context)).setAdapter(Empty()))
            addFooterComponent(PlaceholderComponent.whiteSpinnerPlaceholder())
            // Records the long under id from each test:event broadcast.
            addBroadcastObserver(BroadcastObserver(this, "test:event") { broadcasts += it.getLong("id") })
            setActivityResultHandler { code, _, _ -> results += code }
        }
    }

    @PopupNavigation
    class Popup : Screen(), OnFragmentBackListener {
        var asked = false
        override fun onBack(onContinueBack: MNAction?) {
            asked = true
            // Continuing back after recording lets the test see that the popup was asked and then
            // closed.
            onContinueBack?.run()
        }
    }

    class Empty : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Throws if a view holder is ever requested; with zero items none should be.
         */
        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = throw AssertionError()
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
        override fun getItemCount() = 0
    }

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun <T : FullComponentFragment> open(screen: T): T = screen.also {
        it.show()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects the text of shown TextViews depth-first in child order; hidden and non-text views
     * add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun screenOpensWithItsComponentsArgumentAndBroadcasts() {
        val thing = Any()
        val screen = Screen().also { HackUtil.attachFragmentArg(it, "thing", thing) }
        open(screen)

        assertSame(screen, FragmentNavigator.getCurrentFragment())
        assertSame(thing, screen.arg)
        // The title shows the app name, then the recycler's empty-state text; the spinner footer
        // adds no text.
        assertEquals(listOf("Syrino", "Nothing yet"), screen.requireView().texts())
        assertTrue(screen.requireView().requireViewById<View>(R.id.placeholder_spinner).isShown)

        BroadcastUtil.sendLocalBroadcast("test:event", Bundle().apply { putLong("id", 7L) })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7L), screen.broadcasts)

        screen.title.setAvatarTitle(null, "Renamed")
        // idleFor advances the main looper clock by 100 ms, so a delayed title update also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The title text is the first in the tree, so the renamed avatar title comes first.
        assertEquals("Renamed", screen.requireView().texts().first())
    }

    @Test
    fun backFromPopupAsksItThenReturnsToTheScreenUnder() {
        val screen = open(Screen())
        val popup = open(Popup())
        assertSame(popup, FragmentNavigator.getCurrentFragment())
        // A popup leaves the screen under it visible, unlike a plain screen shown over another.
        assertTrue(screen.requireView().isShown)

        // The title's left icon sends back to the popup, which first passes through onBack.
        popup.requireView().requireViewById<View>(R.id.title_left_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(popup.asked)
        assertFalse(popup.isAdded)
        assertSame(screen, FragmentNavigator.getCurrentFragment())
    }

    @Test
    fun screenShownOverAnotherHidesItUntilBack() {
        val first = open(Screen())
        val second = open(Screen())
        // A second plain screen hides the first until back removes it.
        assertFalse(first.requireView().isShown)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(first.requireView().isShown)
        assertFalse(second.isAdded)
    }

    @Test
    fun activityResultReachesOnlyTheScreenThatAskedForIt() {
        val asking = open(Screen())
        val other = open(Popup())
        val request = Intent(Intent.ACTION_GET_CONTENT)
        // The request comes from the asking screen; the popup on top also registered a result
        // handler.
        asking.startActivityForResult(request, 42)

        // The result goes to the activity, which has to route it by request code 42 to the asking
        // screen alone.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Int?>(42), asking.results)
        assertTrue(other.results.isEmpty())
    }
}
