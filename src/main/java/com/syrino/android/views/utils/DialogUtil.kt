package com.syrino.android.views.utils

import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppUtil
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
}
