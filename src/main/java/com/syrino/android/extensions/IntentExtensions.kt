package com.syrino.android.extensions

import android.content.Intent

/** The intent's action, data and extras on one line, for the log; "null" for none. */
fun Intent?.toDebugString(): String = if (this == null) "null"
    else "Intent(action=$action, data=$data, type=$type, extras=${extras?.keySet()?.associateWith { extras?.get(it) }})"

object IntentUtil {
    @JvmStatic
    fun toDebugString(intent: Intent?): String = intent.toDebugString()
}
