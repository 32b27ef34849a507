/*
 * Fetches course 201's progress, course data and contents from a stub API server, builds a
 * CourseState from the three responses, and checks its marks and section expansion. The three
 * requests run at once, and each success callback fills one local variable. waitFor blocks until
 * all three are set, and only then is the server stopped. Each toggle changes the content in
 * place, so the later item counts depend on the order of the toggles.
 */
package com.syrino.android.course

import com.syrino.android.models.constants.TableOfContentsViewingMode.FULL
import com.syrino.android.models.constants.TableOfContentsViewingMode.PARTIAL
import com.syrino.android.models.data.CourseState
import com.syrino.android.models.json.data.CourseProgressData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.space.CourseData
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.network.NetworkPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.api.ApiServer
import stubs.start.waitFor

/** The course as the API computes it for a member, and its sections' expansion. */
@RunWith(RobolectricTestRunner::class)
class CourseStateTest {
    @Test
    fun memberProgressMarksAndExpansion() {
        val server = ApiServer().start()
        AppConfig.apiBaseUrl = server.baseUrl
        // Every request here is made as the token-ada user, the member whose marks the assertions
        // expect.
        AppConfig.apiToken = "token-ada"
        var progress: CourseProgressData? = null
        var course: CourseData? = null
        var list: ListData? = null
        // Each error callback throws an AssertionError carrying the error instead of leaving its
        // variable null.
        NetworkPresenter.getCourseProgress(null, 201, { progress = it }, { throw AssertionError(it) })
        NetworkPresenter.getCourse(null, 201, { course = it }, { throw AssertionError(it) })
        NetworkPresenter.getCourseContents(null, 201, { list = it }, { throw AssertionError(it) })
        waitFor { progress != null && course != null && list != null }
        server.stop()

        val state = CourseState.create(progress!!, course!!, list!!)
        val content = state.courseContent
        // Expected: overall progress 25 and current post 512.
        assertEquals(listOf(25L, 512L), listOf(state.spaceInfo.overallCourseProgress.toLong(), state.currentPostId))
        assertEquals(listOf(true, false, false), listOf(511L, 512L, 510L).map { state.isCompleted(it) })
        // Post 520 (the Joints section) and post 522 are locked; the current post 512 is not.
        assertEquals(listOf(true, true, false), listOf(520L, 522L, 512L).map { state.isLocked(it) })
        // With only the defaults expanded, FULL gives 5 items and PARTIAL gives 4.
        assertEquals(listOf(5, 4), listOf(content.totalNumberOfItemsToDisplay(FULL, true), content.totalNumberOfItemsToDisplay(PARTIAL, true)))
        assertTrue(content.shouldDisplaySeeMoreForItem(512) && content.shouldHaveBottomMargin(512))

        val joints = content.flatItemsList.first { it.id == 520L }
        val change = content.toggleExpansion(joints)
        // Expanding Joints reports position 4 and count 2, so the FULL total goes from 5 to 7.
        assertEquals(listOf(4, 2), listOf(change.position, change.count))
        assertEquals(7, content.totalNumberOfItemsToDisplay(FULL, true))
        // A second toggle on the same item collapses it, so the total falls back to 5.
        assertFalse(content.toggleExpansion(joints).expanded)
        assertEquals(5, content.totalNumberOfItemsToDisplay(FULL, true))
    }
}
