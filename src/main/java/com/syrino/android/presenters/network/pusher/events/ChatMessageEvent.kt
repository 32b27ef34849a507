package com.syrino.android.presenters.network.pusher.events

import com.syrino.android.models.json.data.chat.ChatMessageData
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.pusher.RealtimeEvent
import com.syrino.android.presenters.utils.JsonConverter

/**
 * Listen for new pusher private messages.
 * @param messageHandler Captures incoming messages.
 */
class ChatMessageEvent(
    private val messageHandler : MNConsumer<ChatMessageData>)
    : RealtimeEvent() {

    // List of pusher event topics to subscribe to.
    override val events: Array<String>
        get() {
            // A new array is built on every read.
            return arrayOf("new_message")
        }

    override fun parseAndProcess(eventName: String, json: String)
    {
        // Messages that arrive before the application is ready are dropped, not queued.
        if (!isApplicationReady()) return

        // Parse the event data from the JSON string.
        val data = JsonConverter.deserializeMessageData(json)
        MNCallback.safeInvoke(messageHandler, data)
    }
}
