package com.syrino.android.presenters

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syrino.android.presenters.utils.AppUtil

/**
 * The user's persistent notifications, by id, as the realtime events deliver them.
 */
object NotificationManager {
    const val NOTIFICATION_UPDATE = "event:data:notification_update"

    private val notifications = linkedMapOf<String, Map<String, Any?>>()

    @JvmStatic
    fun addOrUpdateNotification(data: Map<String, Any?>) {
        notifications[data["id"].toString()] = data
    }

    @JvmStatic
    fun getNotifications(): List<Map<String, Any?>> = notifications.values.toList()

    @JvmStatic
    fun broadcastNotificationUpdate() {
        LocalBroadcastManager.getInstance(AppUtil.context).sendBroadcast(Intent(NOTIFICATION_UPDATE))
    }
}
