package com.syrino.android.presenters.network.pusher.events

import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.network.pusher.RealtimeEvent

/**
 * Installation handler.
 * @param confirmedHandler Invoked when the installation is confirmed.
 */
class InstallationEvent(
        private val confirmedHandler : MNAction)
    : RealtimeEvent() {

    // List of pusher event topics to subscribe to.
    override val events: Array<String>
        get() = arrayOf("confirmed")

    override fun parseAndProcess(eventName: String, json: String)
    {
        // A confirmation that arrives before the application is ready is dropped and the handler
        // is not called.
        if (!isApplicationReady()) return
        // The JSON payload is ignored. Each "confirmed" event calls the handler once.
        MNCallback.safeInvoke(confirmedHandler)
    }
}
