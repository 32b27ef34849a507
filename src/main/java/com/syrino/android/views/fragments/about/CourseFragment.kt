/*
 * Builds the course screen from arguments that create attaches. onSetupComponents reads the
 * CourseState and attaches a title with the space's avatar and title. It then gives a fresh
 * TableOfContentsComposite to a TableOfContentsDriver, which fills it before it goes into the
 * body. viewingMode picks one of four modes from membership and the full flag, and
 * FullTableOfContentsPopup reuses it.
 */
package com.syrino.android.views.fragments.about

import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.constants.TableOfContentsViewingMode
import com.syrino.android.models.data.CourseState
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.composite.TableOfContentsComposite
import com.syrino.android.views.component.composite.TableOfContentsDriver
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment

/**
 * A course: its title, the progress button and its table of contents. The course home shows the
 * first entries with "see more", the full view all of them; a non-member sees the preview.
 */
class CourseFragment : FullComponentFragment() {
    /**
     * Read afresh through getArgumentSafe on each access; it is null when nothing was attached
     * under the key.
     */
    private val courseState: CourseState?
        get() = getArgumentSafe<CourseState?>(ARG_COURSE_STATE, null)

    override fun onSetupComponents() {
        // Without a state the screen stays empty, with neither a title nor a body.
        val state = courseState ?: return
        TitleComponent(TitleModel.createFor(this).setAvatarTitle(state.spaceInfo.avatarUrl, state.spaceInfo.spaceTitle))
            .attachToFragment(this)
        val composite = TableOfContentsComposite()
        // The mode is set before populateData, and the composite is filled before addBodyComponent
        // renders it for the first time.
        TableOfContentsDriver(state, composite)
            .setViewingMode(viewingMode(state, getArgumentSafe(ARG_FULL, false)))
            .populateData()
        addBodyComponent(composite)
    }

    /**
     * Matches only when a state is present and its space id equals spaceId; with no state, null
     * compared with a Long gives false.
     */
    override fun isSpaceInContext(spaceId: Long) = courseState?.spaceInfo?.spaceId == spaceId

    companion object {
        private const val ARG_COURSE_STATE = "course_state"
        private const val ARG_FULL = "full_table_of_contents"

        @JvmStatic
        fun create(courseState: CourseState, fullTableOfContents: Boolean) = CourseFragment().also {
            HackUtil.attachFragmentArg(it, ARG_COURSE_STATE, courseState)
            HackUtil.attachFragmentArg(it, ARG_FULL, fullTableOfContents)
        }

        @JvmStatic
        fun viewingMode(courseState: CourseState, full: Boolean) = when {
            courseState.spaceInfo.isMember -> if (full) TableOfContentsViewingMode.FULL else TableOfContentsViewingMode.PARTIAL
            else -> if (full) TableOfContentsViewingMode.FULL_PREVIEW else TableOfContentsViewingMode.PARTIAL_PREVIEW
        }
    }
}
