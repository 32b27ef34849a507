package com.syrino.android.presenters.utils

/**
 * Course state kept across screens.
 */
object CourseHelper {
    private val spacesWithNewCoursework = mutableSetOf<Long>()

    @JvmStatic
    fun setHasNewCoursework(spaceId: Long, hasNew: Boolean) {
        if (hasNew) spacesWithNewCoursework += spaceId else spacesWithNewCoursework -= spaceId
    }

    @JvmStatic
    fun hasNewCoursework(spaceId: Long) = spaceId in spacesWithNewCoursework

    /**
     * The app came back to a screen of a course's content ("course:<spaceId>"): the course may
     * have changed meanwhile, so its coursework is marked to load again.
     */
    @JvmStatic
    fun refreshCourseAfterAppResume(handler: SubscriptionHandler?, owningSpaceTag: String) {
        owningSpaceTag.removePrefix("course:").takeIf { it != owningSpaceTag }?.toLongOrNull()
            ?.let { setHasNewCoursework(it, true) }
    }
}
