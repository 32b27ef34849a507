/*
 * Combines a course, the user's progress and the course's items into one view of the course. The
 * current post is looked up among the items by progress.currentPostId, and its section id seeds
 * CourseContent so that section starts expanded; with no such post, 0 is passed. The mark queries
 * test whether an id is in the progress or course id collections.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.CourseContentTinyData
import com.syrino.android.models.json.data.CourseProgressData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.space.CourseData

/**
 * A course as the signed-in user sees it: its space, its table of contents, the user's marks and
 * the current post (the one to continue with). The section of the current post starts expanded.
 */
class CourseState(val spaceInfo: SpaceInfo, private val course: CourseData, private val progress: CourseProgressData,
                  items: List<CourseContentTinyData>) {
    private val currentPost = items.firstOrNull { it.id == progress.currentPostId }

    val courseContent = CourseContent(items, currentPost?.sectionId ?: 0L)

    val courseContentPosts: List<CourseContentTinyData> = items.filter { !it.isSection() }

    val currentPostId: Long get() = progress.currentPostId
    val currentPostImageUrl: String get() = progress.currentPostImageUrl
    val currentPostLink: String get() = progress.currentPostLink
    val currentPostTitle: String get() = currentPost?.title ?: ""
    val currentPostVideoFlag: Boolean get() = currentPost?.isVideo() == true

    val currentPostContextTitle: String
        get() = courseContent.flatItemsList.firstOrNull { it.id == currentPost?.sectionId }?.title ?: spaceInfo.spaceTitle

    fun isCompleted(contentId: Long) = contentId in progress.completedIds
    fun isLocked(contentId: Long) = contentId in progress.lockedIds
    fun isPreviewEnabled(contentId: Long) = contentId in course.previewIds
    fun isCurrentPostEmpty() = currentPost == null
    fun isCourseCompleted() = spaceInfo.overallCourseProgress >= 100

    companion object {
        /**
         * Casts each list item to CourseContentTinyData, so an item of any other type throws
         * ClassCastException.
         */
        @JvmStatic
        fun create(progress: CourseProgressData, course: CourseData, list: ListData) = CourseState(
            SpaceInfo.fromCourse(course, progress), course, progress, list.items.map { it as CourseContentTinyData })
    }
}
