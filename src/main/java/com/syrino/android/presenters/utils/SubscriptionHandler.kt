package com.syrino.android.presenters.utils

/**
 * Whoever a request answers to: a screen or a component. Answers that arrive while it is no
 * longer active are dropped.
 */
fun interface SubscriptionHandler {
    fun isSubscriptionActive(): Boolean
}
