/*
 * Two static dialog shortcuts. Errors go to DialogUtil.showError with no dismiss action. A
 * course-join notice is titled with the space's name and has a single OK button.
 */
package com.syrino.android.views.utils

import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppUtil

object DialogHelper {
    @JvmStatic
    fun showErrorDialog(error: CommandError) = DialogUtil.showError(error)

    @JvmStatic
    fun showCourseJoinPopup(spaceInfo: SpaceInfo) {
        // With no current activity, nothing is shown.
        AlertDialog.Builder(AppUtil.activity ?: return)
            .setTitle(spaceInfo.spaceTitle)
            .setMessage(R.string.course_join_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
