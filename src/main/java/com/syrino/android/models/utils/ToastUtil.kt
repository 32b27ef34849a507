/*
 * Shows a short toast with the text of a string resource or of a command error's message, through
 * the context AppUtil holds.
 */
package com.syrino.android.models.utils

import android.widget.Toast
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppUtil

object ToastUtil {
    @JvmStatic
    fun showDefault(resId: Int) = show(AppUtil.context.getString(resId))

    @JvmStatic
    fun showWarning(resId: Int) = show(AppUtil.context.getString(resId))

    @JvmStatic
    fun showError(error: CommandError) = show(error.message)

    /**
     * Every public call ends here.
     */
    private fun show(text: String) = Toast.makeText(AppUtil.context, text, Toast.LENGTH_SHORT).show()
}
