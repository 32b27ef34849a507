/*
 * Keeps an in-memory set of space ids flagged as having new coursework, which lasts only as long
 * as the process, and chains the course network calls into one result.
 */
package com.syrino.android.presenters.utils

import com.syrino.android.extensions.getString
import com.syrino.android.models.json.data.CourseProgressData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.space.CourseData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter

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

    @JvmStatic
    fun refreshCourseAfterAppResume(handler: SubscriptionHandler?, owningSpaceTag: String) {
        // Only tags of the form "course:<number>" set the flag: removePrefix returns the same
        // string when the prefix is absent, and a non-numeric rest gives null. For example
        // "course:42" flags space 42, while "space:42" or "course:abc" do nothing.
        owningSpaceTag.removePrefix("course:").takeIf { it != owningSpaceTag }?.toLongOrNull()
            ?.let { setHasNewCoursework(it, true) }
    }

    /**
     * The three requests run one after another, each started from the previous success callback;
     * the first failure goes to onError, the later requests are never made, and onSuccess gets all
     * three results at once.
     */
    @JvmStatic
    fun fetchAllCourseData(handler: SubscriptionHandler?, spaceId: Long,
                           onSuccess: (CourseProgressData, CourseData, ListData) -> Unit, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getCourseProgress(handler, spaceId, { progress ->
            NetworkPresenter.getCourse(handler, spaceId, { course ->
                NetworkPresenter.getCourseContents(handler, spaceId, { list -> onSuccess(progress, course, list) }, onError)
            }, onError)
        }, onError)

    @JvmStatic
    fun getLessonSiloName(@Suppress("UNUSED_PARAMETER") courseId: Long, part: StringUtil.SiloPart): String =
        getString(part.stringRes)

    @JvmStatic
    fun handleCourseworkNavigation(@Suppress("UNUSED_PARAMETER") courseId: Long, contentId: Long, promptType: String,
                                   onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        // Any prompt type other than "post" needs no selection and succeeds at once.
        if (promptType != "post") return onSuccess.run()
        ContentController.selectPostId(contentId).withSuccessHandler(onSuccess).withErrorHandler(onError).go()
    }
}
