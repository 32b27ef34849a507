/*
 * One private channel on the shared connection: createPrivate builds it, Realtime.register stores
 * it and calls subscribe with the client, and the dispatcher then fans each incoming event out to
 * the matching listeners. unregisterChannel hands it back to Realtime, which removes it only if
 * this exact instance is the one stored under its name.
 */
package com.syrino.android.presenters.network.pusher

import com.pusher.client.Pusher
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.syrino.android.presenters.network.pusher.triggers.ChatTypingTrigger
import com.syrino.android.presenters.utils.AppUtil
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A private realtime channel and the event listeners registered on it. An incoming event goes,
 * on the UI thread, to each listener whose events name it. Listeners may be added before or after
 * Realtime.register.
 */
class RealtimeChannel private constructor(val channelName: String, val userAuth: Boolean) {
    /**
     * Copy-on-write, so onEvent can iterate on the connection's thread while listeners are added
     * or removed elsewhere without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<RealtimeEvent>()
    private var channel: PrivateChannel? = null

    val hasEvents: Boolean
        get() = listeners.isNotEmpty()

    private val dispatcher = object : PrivateChannelEventListener {
        override fun onEvent(event: PusherEvent) {
            for (listener in listeners) {
                if (event.eventName in listener.events)
                    AppUtil.runOnUiThread { listener.parseAndProcess(event.eventName, event.data) }
            }
        }

        override fun onSubscriptionSucceeded(channelName: String) = Timber.d("Subscribed to $channelName")

        override fun onAuthenticationFailure(message: String, e: Exception) =
            Timber.w("Could not subscribe to $channelName: $message")
    }

    fun registerEventListener(event: RealtimeEvent) {
        listeners.addIfAbsent(event)
    }

    fun unregisterEventListener(event: RealtimeEvent) {
        listeners.remove(event)
    }

    fun unregisterChannel() = Realtime.unregister(this)

    fun triggerEvent(trigger: ChatTypingTrigger) {
        // Does nothing before subscribe has run or while the subscription is not live; the trigger
        // is dropped, not queued.
        channel?.takeIf { it.isSubscribed }?.trigger(trigger.eventName, trigger.data)
    }

    internal fun subscribe(pusher: Pusher) {
        // subscribePrivate gets no event names here, so bindGlobal is what delivers every event to
        // the dispatcher, which filters per listener.
        channel = pusher.subscribePrivate(channelName, dispatcher).also { it.bindGlobal(dispatcher) }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createPrivate(channelName: String, userAuth: Boolean = true) = RealtimeChannel(channelName, userAuth)
    }
}
