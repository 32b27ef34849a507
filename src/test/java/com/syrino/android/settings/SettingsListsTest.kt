/*
 * Robolectric tests drive the settings purchase, plan-info and product screens of MainActivity
 * against an in-process ApiServer. start() creates a new server before each test, and each one
 * parses the seed file again, so writes from one test never reach the next. AppConfig is pointed
 * at that server before the activity is built. The helpers turn asynchronous UI and network work
 * into plain values. await, screen and rows poll waitFor until a callback answers, a fragment is
 * current, or a list has laid out its rows.
 */
package com.syrino.android.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.MainActivity
import com.syrino.android.R
import com.syrino.android.models.data.SettingsPurchase
import com.syrino.android.models.json.data.finance.BillingAddressData
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.providers.SettingsPurchaseProvider
import com.syrino.android.views.adapters.SettingsPurchaseListItemAdapter
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.fragments.settings.PlanInfoFragment
import com.syrino.android.views.fragments.settings.SettingsProductsFragment
import com.syrino.android.views.fragments.settings.SettingsPurchasesFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.ui.CustomEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiServer
import stubs.start.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsListsTest {
    private lateinit var server: ApiServer
    /**
     * The activity is built on first access. start() forces that access after AppConfig is set, so
     * anything read from AppConfig during setup already sees this test's server.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    @Before
    fun start() {
        // The default port 0 lets the OS pick a free port, and baseUrl reads the port that was
        // actually bound.
        server = ApiServer().start()
        AppConfig.apiBaseUrl = server.baseUrl
        AppConfig.apiToken = "token-ada"
        // Touching the lazy property here builds and sets up the activity.
        activity
    }

    @After
    fun stop() = server.stop()

    /**
     * answer stays null until the consumer is called, and waitFor polls for that. A call that
     * delivers null is indistinguishable from no answer, so the wait does not end on it.
     */
    private fun <T> await(call: (MNConsumer<T>) -> Unit): T {
        var answer: T? = null
        call { answer = it }
        waitFor { answer != null }
        return answer!!
    }

    /**
     * This blocks until navigation has made a fragment of the given type current, then casts
     * FragmentNavigator.currentFragment to that type.
     */
    private fun <T : FullComponentFragment> screen(type: Class<T>): T {
        waitFor { type.isInstance(FragmentNavigator.currentFragment) }
        return type.cast(FragmentNavigator.currentFragment)!!
    }

    /**
     * isShown is false when this view or any ancestor is hidden, so hidden text, such as an
     * invisible badge, is left out. Texts come in depth-first child order.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Unlike texts(), this has no visibility filter, and it keeps layout order. The test relies on
     * that order: in the plan form, index 2 is the city field and index 4 the last field.
     */
    private fun View.edits(): List<CustomEditText> = when (this) {
        is CustomEditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).edits() }
        else -> emptyList()
    }

    /**
     * Both counts must match, so every row is laid out and findViewHolderForAdapterPosition
     * returns a holder. A list with more rows than fit on screen would never pass this wait.
     */
    private fun rows(screen: FullComponentFragment, count: Int): List<View> {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        waitFor { list.adapter!!.itemCount == count && list.childCount == count }
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * single() throws if no view, or more than one view, carries the text.
     */
    private fun View.withText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    /**
     * Unlike View.isShown, this checks only the view's own visibility and ignores its ancestors.
     */
    private fun View.isShown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun purchasesPageInAsTheListScrollsAndARecycledRowLosesThePastDueBadge() {
        // With one item loaded, itemCount is already 2, so the adapter reports one extra row
        // beyond its items while more may follow.
        val adapter = SettingsPurchaseListItemAdapter(SettingsPurchaseProvider(SubscriptionHandler { true }, 1))
        val list = RecyclerView(activity).also {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
            // The 40-pixel height leaves room for only the first row, which is why the view holder
            // for position 1 is null below.
            activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(it, FrameLayout.LayoutParams(200, 40))
        }
        waitFor { adapter.items.size == 1 }
        assertEquals(listOf("Guild membership"), list.findViewHolderForAdapterPosition(0)!!.itemView.texts())
        assertNull(list.findViewHolderForAdapterPosition(1))
        assertEquals(2, adapter.itemCount)

        // Scrolling to the extra row makes the adapter fetch the next item. The second scroll
        // repeats this until hasMore turns false.
        list.scrollToPosition(1)
        waitFor { adapter.items.size == 2 }
        list.scrollToPosition(2)
        waitFor { !adapter.hasMore }

        // This binds one holder by hand, first to the past-due row and then to the active row. The
        // rebind shows that binding also hides the badge, not just shows it.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(1))
        adapter.bindViewHolder(row, 1)
        assertTrue(row.itemView.isShown(R.id.settings_button_badge))
        adapter.bindViewHolder(row, 0)
        assertFalse(row.itemView.isShown(R.id.settings_button_badge))
    }

    @Test
    fun aPurchaseTapIsBusyUntilItsPlanInfoShows() {
        SettingsPurchasesFragment().show()
        val (active, pastDue) = rows(screen(SettingsPurchasesFragment::class.java), 2)
        assertEquals(listOf("Guild membership"), active.texts())
        assertEquals(listOf("Intro to Joinery course", activity.getString(R.string.past_due)), pastDue.texts())

        // The spinner must appear at once on the tapped row, then be hidden again once
        // PlanInfoFragment is current.
        pastDue.performClick()
        assertTrue(pastDue.isShown(R.id.settings_button_spinner))
        val plan = screen(PlanInfoFragment::class.java)
        assertFalse(pastDue.isShown(R.id.settings_button_spinner))
        assertTrue(plan.requireView().texts().containsAll(listOf("Intro to Joinery course", "Past due")))
    }

    @Test
    fun planInfoFormIsPrefilledValidatesAndSavesWhilePastDueStays() {
        var completions = 0
        // The completion callback has already run once by the time the plan screen shows.
        PaymentController.launchPlanInfo(701) { completions++ }
        val view = screen(PlanInfoFragment::class.java).requireView()
        assertEquals(1, completions)
        val edits = view.edits()
        assertEquals(listOf("12 Elm Street", "", "Springfield", "IL", "62701"), edits.map { it.text.toString() })
        assertTrue(view.texts().contains("United States"))
        val save = view.withText(activity.getString(R.string.plan_save_billing_address)).parent as View
        // With the city cleared, both the save tap and Done on the last field must be refused. The
        // button is dimmed to 0.5 alpha, the city error shows, and no toast appears.
        edits[2].setText("")
        save.performClick()
        edits[4].onEditorAction(EditorInfo.IME_ACTION_DONE)
        // This runs main-looper tasks due within the next 100 ms before checking the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(0.5f, save.alpha)
        assertTrue(view.texts().contains(activity.getString(R.string.error_address_city_blank)))
        assertNull(ShadowToast.getTextOfLatestToast())

        edits[2].setText("Shelbyville")
        // The looper idles again so the form sees the new city before save is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        save.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.plan_billing_address_saved) }
        // Reading back through NetworkPresenter proves the server stored the new city, and that
        // saving an address leaves purchase 701 past due.
        assertEquals("Shelbyville", await<BillingAddressData> { NetworkPresenter.getBillingAddress(null, it, {}) }.city)
        assertTrue(await<SettingsPurchase> { NetworkPresenter.getPurchase(null, 701, it, {}) }.isPastDue)
    }

    @Test
    fun anUnknownPurchaseShowsAnErrorAndCompletes() {
        var completions = 0
        // For an unknown purchase, the completion still runs once and the server's error message
        // appears in a dialog. Navigation never reaches PlanInfoFragment.
        PaymentController.launchPlanInfo(999) { completions++ }
        waitFor { completions == 1 }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Purchase not found", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(FragmentNavigator.currentFragment is PlanInfoFragment)
    }

    @Test
    fun productsScreenListsTheSpacesWithAvatarAndTitle() {
        SettingsProductsFragment().show()
        val rows = rows(screen(SettingsProductsFragment::class.java), 2)
        assertEquals(listOf("Woodworking Circle", "Intro to Joinery"), rows.flatMap { it.texts() })
        // Each product row must hold exactly one avatar view.
        rows.forEach { assertEquals(1, it.findViewById<ViewGroup>(R.id.settings_button_avatars)!!.childCount) }
    }
}
