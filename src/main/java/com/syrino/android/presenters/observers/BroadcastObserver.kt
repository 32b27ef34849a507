/*
 * Bridges LocalBroadcastManager to an MNConsumer: register subscribes this receiver for the single
 * action, each matching broadcast is forwarded only while the handler reports an active
 * subscription, and unregister detaches it.
 */
package com.syrino.android.presenters.observers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.SubscriptionHandler

/**
 * Hands the extras of each local broadcast of the action to the consumer while the handler is
 * active.
 */
class BroadcastObserver(
    private val handler: SubscriptionHandler,
    private val action: String,
    private val consumer: MNConsumer<Bundle>,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without extras still reaches the consumer, as an empty Bundle rather than
        // null.
        if (handler.isSubscriptionActive()) consumer.accept(intent.extras ?: Bundle())
    }

    fun register() = LocalBroadcastManager.getInstance(AppUtil.context).registerReceiver(this, IntentFilter(action))

    fun unregister() = LocalBroadcastManager.getInstance(AppUtil.context).unregisterReceiver(this)
}
