package com.syrino.android.models.data

import android.graphics.Color
import com.syrino.android.models.json.data.CourseProgressData
import com.syrino.android.models.json.data.space.CourseData
import com.syrino.android.models.utils.MNColor

/**
 * What the screens show of a space: its title, avatar and colours, and for a course its overview
 * post, the user's overall progress and membership.
 */
class SpaceInfo(
    val spaceId: Long,
    val spaceTitle: String = "",
    val avatarUrl: String = "",
    val theme: Theme = Theme(),
    val overallCourseProgress: Int = 0,
    val overviewId: Long = 0L,
    val isMember: Boolean = true
) {
    class Theme(val buttonColor: Int = MNColor.grey_1, val textOnButtonColor: Int = MNColor.white)

    val groupManagementTitle: String
        get() = spaceTitle

    fun hasOverviewId() = overviewId != 0L

    companion object {
        @JvmStatic
        fun fromCourse(course: CourseData, progress: CourseProgressData) = SpaceInfo(
            course.spaceId, course.title, course.avatarUrl,
            Theme(Color.parseColor(course.buttonColor), Color.parseColor(course.textOnButtonColor)),
            progress.overallProgress, course.overviewId, course.isMember
        )
    }
}
