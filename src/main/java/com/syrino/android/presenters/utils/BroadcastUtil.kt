/*
 * Posts the action, with extras when given, on LocalBroadcastManager, where BroadcastObserver
 * instances registered for that action pick it up.
 */
package com.syrino.android.presenters.utils

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object BroadcastUtil {
    @JvmStatic
    @JvmOverloads
    fun sendLocalBroadcast(action: String, extras: Bundle? = null) {
        val intent = Intent(action)
        extras?.let { intent.putExtras(it) }
        LocalBroadcastManager.getInstance(AppUtil.context).sendBroadcast(intent)
    }
}
