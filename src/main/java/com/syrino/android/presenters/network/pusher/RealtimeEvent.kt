package com.syrino.android.presenters.network.pusher

import androidx.fragment.app.FragmentActivity
import com.syrino.android.presenters.utils.AppUtil

/**
 * A listener for realtime events on a channel: the event names it handles and what it does with
 * each one's JSON data. It runs on the UI thread.
 */
abstract class RealtimeEvent {
    abstract val events: Array<String>

    abstract fun parseAndProcess(eventName: String, json: String)

    protected fun isApplicationReady(): Boolean =
        (AppUtil.activity as? FragmentActivity)?.supportFragmentManager?.fragments?.isNotEmpty() == true
}
