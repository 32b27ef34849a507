package com.syrino.android.presenters.network.pusher

import com.pusher.client.ChannelAuthorizer
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.util.HttpChannelAuthorizer
import com.syrino.android.presenters.AppConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's one connection to the realtime server (Pusher, at AppConfig's key, host and port) and
 * the channels registered on it, by name. The connection opens with the first registered channel
 * and closes when the last one is unregistered.
 */
object Realtime {
    private val channels = ConcurrentHashMap<String, RealtimeChannel>()
    private var pusher: Pusher? = null

    private val authorizer = ChannelAuthorizer { channelName, socketId ->
        HttpChannelAuthorizer(AppConfig.apiBaseUrl + "/pusher/auth").apply {
            if (channels[channelName]?.userAuth != false)
                setHeaders(mapOf("Authorization" to "Bearer ${AppConfig.apiToken}"))
        }.authorize(channelName, socketId)
    }

    @Synchronized
    private fun client(): Pusher = pusher ?: Pusher(AppConfig.pusherKey, PusherOptions()
            .setHost(AppConfig.pusherHost).setWsPort(AppConfig.pusherPort).setUseTLS(false)
            .setChannelAuthorizer(authorizer)).also {
        pusher = it
        it.connect()
    }

    @JvmStatic
    fun register(channel: RealtimeChannel) {
        if (channels.putIfAbsent(channel.channelName, channel) == null)
            channel.subscribe(client())
    }

    @JvmStatic
    fun isChannelRegistered(channelName: String): Boolean = channels.containsKey(channelName)

    @JvmStatic
    fun getChannel(channelName: String): RealtimeChannel? = channels[channelName]

    @Synchronized
    internal fun unregister(channel: RealtimeChannel) {
        if (!channels.remove(channel.channelName, channel)) return
        if (channels.isNotEmpty()) {
            pusher?.unsubscribe(channel.channelName)
        } else {
            pusher?.disconnect()
            pusher = null
        }
    }
}
