/*
 * Keeps notifications keyed by the text of their id in first-insertion order; an update replaces
 * the entry in place.
 */
package com.syrino.android.presenters

import com.syrino.android.presenters.utils.BroadcastUtil

/**
 * The user's persistent notifications, by id, as the realtime events deliver them.
 */
object NotificationManager {
    const val NOTIFICATION_UPDATE = "event:data:notification_update"

    private val notifications = linkedMapOf<String, Map<String, Any?>>()

    @JvmStatic
    fun addOrUpdateNotification(data: Map<String, Any?>) {
        // A map with no id gets the key "null", so all such maps share one entry.
        notifications[data["id"].toString()] = data
    }

    @JvmStatic
    fun getNotifications(): List<Map<String, Any?>> = notifications.values.toList()

    @JvmStatic
    fun broadcastNotificationUpdate() = BroadcastUtil.sendLocalBroadcast(NOTIFICATION_UPDATE)
}
