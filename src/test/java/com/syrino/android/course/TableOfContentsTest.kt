package com.syrino.android.course

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syrino.android.MainActivity
import com.syrino.android.R
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.link.DeepLinkManager
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiServer
import stubs.start.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TableOfContentsTest {
    private lateinit var server: ApiServer
    /**
     * JUnit creates a new test instance for each test method, so each test gets a freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * edit receives the first element of the seed's courses array and may change it in place
     * before the copy is written. The return value is whichever fragment is current once the link
     * has resolved.
     */
    private fun openCourse(token: String = "token-ada", edit: (JsonObject) -> Unit = {}): FullComponentFragment {
        val db = JsonParser.parseString(File("stubs/api/seed.json").readText()).asJsonObject
        edit(db.getAsJsonArray("courses")[0].asJsonObject)
        // The edited seed is written to a temp file deleted on JVM exit, so seed.json itself is
        // never changed.
        val seed = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(db.toString()) }
        server = ApiServer(seed).start()
        AppConfig.apiBaseUrl = server.baseUrl
        AppConfig.apiToken = token
        var ok = false
        // ok turns true only when the callback's result reports success, so a failed link keeps
        // waitFor polling.
        DeepLinkManager.handleLink("syrino://course/201", false) { ok = it.isSuccess() }
        waitFor { ok }
        return screen()
    }

    @After
    fun stop() {
        // A test that fails before openCourse leaves server uninitialized, and reading it would
        // throw.
        if (::server.isInitialized) server.stop()
    }

    private fun screen() = FragmentNavigator.getCurrentFragment()
    private fun screenName() = screen().javaClass.simpleName
    private fun view() = screen().requireView()
    /**
     * Rows are taken as the direct children of toc_items in layout order, so titles() also lists
     * the children of expanded sections where they appear.
     */
    private fun rows() = view().requireViewById<LinearLayout>(R.id.toc_items).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    private fun titles() = rows().map { it.requireViewById<TextView>(R.id.menu_title).text.toString() }
    private fun row(title: String) = rows().first { it.requireViewById<TextView>(R.id.menu_title).text == title }
    private fun text(id: Int) = view().requireViewById<TextView>(id).text.toString()
    private fun leftIcon(title: String) = row(title).requireViewById<ImageView>(R.id.menu_left_icon)
        .let { if (it.isShown) shadowOf(it.drawable).createdFromResId else 0 }
    /**
     * A hidden badge reads as an empty string, so the list of badges lines up one-to-one with
     * titles().
     */
    private fun badge(title: String) = row(title).requireViewById<TextView>(R.id.menu_right_badge).let { if (it.isShown) it.text.toString() else "" }
    private fun current(title: String) = row(title).requireViewById<View>(R.id.menu_indicator).visibility == View.VISIBLE

    private fun progressButton() = view().requireViewById<FrameLayout>(R.id.toc_progress_container).getChildAt(0)

    private fun click(view: View) {
        view.performClick()
        // Idling the main looper runs the work the click posted, such as fragment changes, before
        // the next line reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun courseLinkShowsHomeThenSeeMoreShowsMarks() {
        val home = openCourse()
        assertEquals("CourseFragment", home.javaClass.simpleName)
        // The progress card shows Getting started, Sharpening and 25%, the same 25 that
        // CourseStateTest reads from CourseState.
        assertEquals(listOf("Getting started", "Sharpening", "25% complete"),
            listOf(text(R.id.progress_title), text(R.id.progress_subtitle), text(R.id.progress_percent)))
        // Only four rows show here; Joints appears after see more, matching the PARTIAL count of 4
        // against FULL's 5.
        assertEquals(listOf("Welcome to the course", "Getting started", "Tools you need", "Sharpening"), titles())

        click(view().requireViewById<View>(R.id.toc_see_more))
        assertEquals("FullTableOfContentsPopup", screenName())
        assertEquals(listOf("Welcome to the course", "Getting started", "Tools you need", "Sharpening", "Joints"), titles())
        assertEquals(R.drawable.menu_complete_filled, leftIcon("Tools you need"))
        assertEquals(R.drawable.menu_video, leftIcon("Sharpening"))
        assertEquals(R.drawable.menu_lock, leftIcon("Joints"))
        // Only Sharpening, the current lesson, shows the indicator.
        assertEquals(listOf(false, false, false, true, false), titles().map { current(it) })
    }

    @Test
    fun sectionsExpandAndCollapseAndALessonOpens() {
        val home = openCourse()
        click(row("Welcome to the course"))
        waitFor { screen() !== home }
        assertEquals("CourseFragment", screenName())
        assertEquals(5, titles().size)
        // The right icon toggles a section; Joints' two lessons appear right after it, and
        // Dovetails is locked.
        click(row("Joints").requireViewById<View>(R.id.menu_right_icon))
        assertEquals(listOf("Joints", "Butt joints", "Dovetails"), titles().takeLast(3))
        assertEquals(R.drawable.menu_lock, leftIcon("Dovetails"))
        // Collapsing Getting started removes its lessons, Tools you need and Sharpening, from the
        // list.
        click(row("Getting started").requireViewById<View>(R.id.menu_right_icon))
        assertEquals(listOf("Welcome to the course", "Getting started", "Joints", "Butt joints", "Dovetails"), titles())

        // Two clicks land before the looper is idled, and the count at the end expects only one
        // PostDetailFragment to have been added.
        row("Butt joints").performClick()
        click(row("Butt joints"))
        waitFor { screenName() == "PostDetailFragment" }
        // 25 rounds of 20 ms sleep plus idling give a delayed second navigation about half a
        // second to show up before the count.
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.javaClass.simpleName == "PostDetailFragment" })
    }

    @Test
    fun progressButtonFollowsAnAppLinkAndAWebLink() {
        openCourse()
        click(progressButton())
        waitFor { screenName() == "PostDetailFragment" }
        // Stopped here because the next openCourse reassigns server, and @After stops only the
        // last one.
        server.stop()

        // Gives the second lesson of the first section a web link. The progress button then starts
        // an ACTION_VIEW intent for that URL.
        openCourse { c -> c.getAsJsonArray("sections")[0].asJsonObject.getAsJsonArray("lessons")[1].asJsonObject
            .addProperty("link", "https://example.org/sharpening") }
        click(progressButton())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.org/sharpening"), started.data)
    }

    @Test
    fun nonMemberSeesPreviewBadgesAndTheJoinPopup() {
        openCourse("token-brook")
        // For the non-member token-brook, Welcome to the course and Tools you need carry a Preview
        // badge; the other two rows carry none.
        assertEquals(listOf("Preview", "", "Preview", ""), titles().map { badge(it) })
        // Sharpening has no preview, so tapping it opens the full popup rather than the lesson.
        click(row("Sharpening"))
        assertEquals("FullTableOfContentsPopup", screenName())
        click(row("Getting started"))
        // Tapping the Getting started section as a non-member shows a dialog with this join
        // message.
        assertEquals("Join the course to open this.",
            ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message).text.toString())
        // After Getting started is toggled, the previewable Tools you need row opens the lesson.
        click(row("Getting started").requireViewById<View>(R.id.menu_right_icon))
        click(row("Tools you need"))
        waitFor { screenName() == "PostDetailFragment" }
    }

    @Test
    fun emptyCourseShowsComingSoon() {
        // With the overview removed and no sections, the home screen falls back to an empty state.
        openCourse { c ->
            c.remove("overview")
            c.add("sections", JsonArray())
        }
        assertEquals("Coming soon", text(R.id.progress_title))
        assertEquals(emptyList<String>(), titles())
        // With no rows there is nothing more to show, so see more is hidden.
        assertFalse(view().requireViewById<View>(R.id.toc_see_more).isShown)
    }
}
