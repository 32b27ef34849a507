/*
 * Keeps at most one blocking spinner dialog in a shared field. showDark does nothing if one is
 * already open or there is no current activity. close dismisses the dialog and clears the field,
 * so the next showDark can open a new one.
 */
package com.syrino.android.views.dialogs

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.ui.SpinnerView

/**
 * A spinner over the screen that blocks it until closed.
 */
object LoadingDialog {
    private var dialog: Dialog? = null

    @JvmStatic
    fun showDark() {
        if (dialog != null) return
        val activity = AppUtil.activity ?: return
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Not cancelable, so back presses and outside taps leave it open; only close removes
            // it.
            setCancelable(false)
            setContentView(SpinnerView(activity).apply { setColor(MNColor.white) })
            window?.setBackgroundDrawable(ColorDrawable(0xCC000000.toInt()))
            show()
        }
    }

    @JvmStatic
    fun close() {
        dialog?.dismiss()
        dialog = null
    }
}
