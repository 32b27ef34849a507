package com.syrino.android.presenters.network.pusher.events

import com.syrino.android.models.json.data.chat.TypingEventData
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.pusher.RealtimeEvent
import com.syrino.android.presenters.utils.JsonConverter

/**
 * Listen for chat user typing events.
 * @param typingHandler The handler for responding to typing updates.
 */
class ChatTypingEvent(
    private val typingHandler : MNConsumer<TypingEventData>)
    : RealtimeEvent() {

    // List of pusher event topics to subscribe to.
    override val events: Array<String>
        get() {
            // The "client-" prefix marks Pusher client events, which other clients trigger. Both
            // names go to the same handler.
            return arrayOf("client-user_start_typing", "client-user_stop_typing")
        }

    override fun parseAndProcess(eventName: String, json: String)
    {
        if (!isApplicationReady()) return

        // Parse the event data from the JSON string.
        JsonConverter.deserializeTypingData(json).let {
            // The typing flag comes from the event name, not the payload. Any name other than the
            // start event sets it to false.
            it.typing = eventName == "client-user_start_typing"
            MNCallback.safeInvoke(typingHandler, it)
        }
    }
}
