/*
 * attach must run before anything reads context, since that lateinit is set only there. It keeps
 * the application context strongly and the activity only weakly, so a finished activity can be
 * collected and activity then returns null. The UI helpers go through a Handler on the main
 * looper, and the keyboard, browser and clipboard helpers get their system services from the
 * stored context.
 */
package com.syrino.android.presenters.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.syrino.android.R
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.callbacks.MNAction
import java.lang.ref.WeakReference

/**
 * The app's context and its main thread, for code that holds neither.
 */
object AppUtil {
    @JvmStatic
    lateinit var context: Context
        private set

    private var activityRef = WeakReference<Activity>(null)
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun attach(activity: Activity) {
        context = activity.applicationContext
        activityRef = WeakReference(activity)
    }

    @JvmStatic
    val activity: Activity?
        get() = activityRef.get()

    @JvmStatic
    fun runOnUiThread(action: MNAction) {
        // Runs inline on the main thread, so the action finishes before this call returns; from
        // any other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run()
        else mainHandler.post { action.run() }
    }

    @JvmStatic
    fun runAfterDelay(delayMs: Long, action: MNAction) {
        mainHandler.postDelayed({ action.run() }, delayMs)
    }

    @JvmStatic
    fun hideKeyboard() {
        // Without an activity or a focused view there is no window token, so nothing is hidden.
        val view = activity?.currentFocus ?: return
        inputMethodManager().hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        inputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun launchBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val starter = activity
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which is added only
        // when no activity is held.
        if (starter != null) starter.startActivity(intent)
        else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @JvmStatic
    @JvmOverloads
    fun setClipboardText(text: String, showToast: Boolean = false) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        if (showToast) ToastUtil.showDefault(R.string.copied_to_clipboard)
    }

    private fun inputMethodManager() =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
