package com.syrino.android.presenters.network

import timber.log.Timber

/**
 * Stand-in for the analytics service: events are only logged.
 */
object Analytics {
    @JvmStatic
    fun sendGAEvent(category: String, action: String, label: String?) {
        Timber.i("Analytics event: $category / $action / ${label ?: "-"}")
    }
}
