package com.syrino.android.presenters.network.pusher

import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.presenters.network.pusher.events.FeedActivityEvent
import com.syrino.android.presenters.network.pusher.events.PostActivityEvent
import com.syrino.android.presenters.network.pusher.events.UserActivityEvent
import timber.log.Timber

/**
 * Maintains a map of realtime channels that are global across the user session.
 * User-channel events like current user status or entitlements as well as
 * network-channel events pertaining to feed updates are handled in these channels.
 */
object RealtimeSession {
    /**
     * Keyed by channel name. Holds the user and network channels plus any channel created by
     * registerPrivateEventListener.
     */
    private val sessionChannels = mutableMapOf<String, RealtimeChannel>()

    /**
     * Register realtime channels that can recieve events that are global
     * across the user session.
     */
    @JvmStatic
    fun registerSessionChannels()
    {
        Timber.d("Registering Session-Global Channels...")
        // Only the user channel marks the session channels as registered; a channel added by
        // registerPrivateEventListener does not.
        if (sessionChannels.containsKey(User.current().channelName)) {
            Timber.w("Session channels being registered multiple times!")
            return
        }

        /* --------------------------------------------
         * Create the Private User Channel.
         * Receives user notification updates. */

        RealtimeChannel.createPrivate(User.current().channelName).let { userChannel ->
            Timber.d("Registering User Channel Event Listener...")
            // Stored before Realtime.register so that unregisterSessionChannels can reach the
            // channel.
            sessionChannels[userChannel.channelName] = userChannel
            userChannel.registerEventListener(UserActivityEvent())
            Realtime.register(userChannel)
        }

        /* --------------------------------------------
         * Create the Private Network Channel.
         * Receives network feed and post updates. */

        RealtimeChannel.createPrivate(Community.current().channelName).let { networkChannel ->
            Timber.d("Registering Network Channel Event Listener...")
            sessionChannels[networkChannel.channelName] = networkChannel
            networkChannel.registerEventListener(FeedActivityEvent())
            networkChannel.registerEventListener(PostActivityEvent())
            Realtime.register(networkChannel)
        }
    }

    /**
     * Unregister the global session channels.
     */
    @JvmStatic
    fun unregisterSessionChannels()
    {
        Timber.d("Unregistering Session Channels...")
        // Every tracked channel is unregistered, whether it came from registerSessionChannels or
        // registerPrivateEventListener.
        for (channel in sessionChannels.values) {
            Timber.d("...Session Channel: ${channel.channelName}")
            channel.unregisterChannel()
        }
        // Emptying the map lets the next registerSessionChannels call pass its duplicate guard.
        sessionChannels.clear()
    }

    /**
     * Register a private event with the supplied channel name by creating a private channel
     * with the provided channel name and event listener.
     * @param channelName The channel to connect to by name.
     * @param event The event that this listener will capture.
     * @param addChannel If set true, will create the channel if none is found.
     * @param userAuth Whether the created channel uses user authentication. Default true.
     */
    @JvmStatic
    fun registerPrivateEventListener(channelName: String, event: RealtimeEvent, addChannel: Boolean = true, userAuth : Boolean = true)
    {
        // Create a private channel with the given authentication setting.
        if (!Realtime.isChannelRegistered(channelName) && addChannel) {
            // A channel is created only when Realtime has no channel of this name. If Realtime
            // already has one that this map does not track, the listener below finds nothing and
            // is not added.
            RealtimeChannel.createPrivate(channelName, userAuth).let {
                sessionChannels[channelName] = it
                Realtime.register(it)
            }
        }

        // Add the event listener for the event.
        sessionChannels[channelName]?.registerEventListener(event)
    }

    /**
     * Unregister the event from the provided channel name.
     * Optionally, delete the channel if it is empty.
     * @param channelName Name of the channel to remove the event from.
     * @param event The event listener to remove.
     * @param removeEmptyChannel If set, will delete the channel
     * if it has no more active event listeners.
     */
    @JvmStatic
    fun unregisterPrivateEventListener(channelName: String, event: RealtimeEvent, removeEmptyChannel: Boolean = true)
    {
        // Unregister the listener. If inactive, delete the channel.
        sessionChannels[channelName]?.let {
            it.unregisterEventListener(event)
            // The entry is not removed from sessionChannels here. The map is only emptied by
            // unregisterSessionChannels.
            if (!it.hasEvents && removeEmptyChannel) it.unregisterChannel()
        }
    }
}
