package com.syrino.android.views.utils

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.Person
import com.syrino.android.models.utils.IdFactory
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.callbacks.MNOptional
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.navigation.FragmentNavigator
import timber.log.Timber

object DialogUtil {
    /**
     * Shows the error's message; onDismiss runs when the dialog goes away.
     */
    @JvmStatic
    @JvmOverloads
    fun showError(error: CommandError, onDismiss: MNAction? = null) {
        val activity = AppUtil.activity
        if (activity == null) {
            Timber.w("No screen to show %s", error)
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_error_title)
            .setMessage(error.message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { MNCallback.safeInvoke(onDismiss) }
            .show()
    }

    /**
     * Lets the user pick an image in the system's chooser for the screen on top; hands back the
     * picked file, or an empty optional when nothing was picked.
     */
    @JvmStatic
    fun showImageChooserDialog(onResult: MNConsumer<MNOptional<FileInfo?>>) {
        val screen = FragmentNavigator.currentFragment ?: return
        val requestCode = IdFactory.generateActivityResultRequestCode()
        screen.setActivityResultHandler { code, result, data ->
            if (code == requestCode) {
                val file = if (result == Activity.RESULT_OK) FileInfo.fromUri(data?.data) else null
                onResult.accept(MNOptional { file })
            }
        }
        val pick = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
        @Suppress("DEPRECATION")
        screen.startActivityForResult(Intent.createChooser(pick, screen.getString(R.string.choose_image)), requestCode)
    }

    /** The more menu of a pair conversation; the chosen option is handed back by name ("ARCHIVE"). */
    @JvmStatic
    fun showConversationMoreMenu(member: Person, conversationId: Long, onOption: MNConsumer<String>) {
        val activity = AppUtil.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(member.fullName)
            .setItems(arrayOf(activity.getString(R.string.archive_conversation))) { _, _ -> onOption.accept("ARCHIVE") }
            .show()
    }
}
