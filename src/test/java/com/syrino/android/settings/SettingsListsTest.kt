package com.syrino.android.settings

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.providers.SettingsPurchaseProvider
import com.syrino.android.views.adapters.SettingsPurchaseListItemAdapter
import com.syrino.android.views.ui.BadgeView
import com.syrino.android.views.ui.CustomTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class SettingsListsTest {
    private lateinit var server: ApiServer
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun start() {
        server = ApiServer().start()
        AppConfig.apiBaseUrl = server.baseUrl
        AppConfig.apiToken = "token-ada"
        AppUtil.attach(activity)
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    /** A list one row high, so the loader row is bound only once the list scrolls to its end. */
    private fun recycler(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).also {
        it.layoutManager = LinearLayoutManager(activity)
        it.adapter = adapter
        it.itemAnimator = null
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(it, FrameLayout.LayoutParams(200, 40))
    }

    private fun label(row: RecyclerView.ViewHolder) = row.itemView.findViewById<CustomTextView>(R.id.settings_button_label)!!.text.toString()
    private fun badge(row: RecyclerView.ViewHolder) = row.itemView.findViewById<BadgeView>(R.id.settings_button_badge)!!

    @Test
    fun purchasesPageInAsTheListScrollsAndOnlyThePastDueOneIsBadged() {
        val adapter = SettingsPurchaseListItemAdapter(SettingsPurchaseProvider(SubscriptionHandler { true }, 1))
        val list = recycler(adapter)
        waitFor { adapter.items.size == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, adapter.itemCount)
        assertEquals("Guild membership", label(list.findViewHolderForAdapterPosition(0)!!))
        assertEquals(null, list.findViewHolderForAdapterPosition(1))

        list.scrollToPosition(1)
        waitFor { adapter.items.size == 2 }
        list.scrollToPosition(2)
        waitFor { !adapter.hasMore }
        assertEquals(2, adapter.itemCount)

        // One holder shows the past-due purchase, then is recycled for the active one.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(1))
        adapter.bindViewHolder(row, 1)
        assertEquals("Intro to Joinery course", label(row))
        assertEquals(View.VISIBLE, badge(row).visibility)
        assertEquals(activity.getString(R.string.past_due), badge(row).text.toString())
        adapter.bindViewHolder(row, 0)
        assertEquals("Guild membership", label(row))
        assertEquals(View.GONE, badge(row).visibility)
        assertFalse(adapter.hasMore)
    }
}
