package com.syrino.android.extensions

import android.content.Intent

object IntentUtil {
    @JvmStatic
    fun toDebugString(intent: Intent?): String = intent.toDebugString()
}
