/*
 * Builds the same title and table-of-contents composite as CourseFragment, with two differences.
 * It always asks CourseFragment.viewingMode for the full mode, so members get FULL and non-members
 * FULL_PREVIEW. It also turns off the current-progress display on the driver. The course state
 * arrives only through createForCourse.
 */
package com.syrino.android.views.fragments.about.plans

import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.data.CourseState
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.composite.TableOfContentsComposite
import com.syrino.android.views.component.composite.TableOfContentsDriver
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.about.CourseFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.PopupNavigation

/**
 * A course's whole table of contents over the current screen, without the progress button.
 */
@PopupNavigation
class FullTableOfContentsPopup : FullComponentFragment() {
    override fun onSetupComponents() {
        // Without an attached CourseState nothing is added, which leaves a blank popup.
        val state = getArgumentSafe<CourseState?>(ARG_COURSE_STATE, null) ?: return
        TitleComponent(TitleModel.createFor(this).setAvatarTitle(state.spaceInfo.avatarUrl, state.spaceInfo.spaceTitle))
            .attachToFragment(this)
        val composite = TableOfContentsComposite()
        TableOfContentsDriver(state, composite)
            .setViewingMode(CourseFragment.viewingMode(state, true))
            .setShowCurrentProgress(false)
            .populateData()
        addBodyComponent(composite)
    }

    companion object {
        /**
         * Has the same string as CourseFragment's key but is private to this class, so
         * createForCourse and onSetupComponents must agree on it.
         */
        private const val ARG_COURSE_STATE = "course_state"

        @JvmStatic
        fun createForCourse(courseState: CourseState) = FullTableOfContentsPopup().also {
            HackUtil.attachFragmentArg(it, ARG_COURSE_STATE, courseState)
        }
    }
}
