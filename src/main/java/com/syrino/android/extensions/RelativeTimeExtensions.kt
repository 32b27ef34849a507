package com.syrino.android.extensions

import android.text.format.DateUtils
import com.syrino.android.presenters.time.TimeKeeper

/**
 * An ISO 8601 time as a long phrase relative to the server's now ("5 minutes ago", "2 days
 * ago"); empty when the time is empty or unreadable.
 */
fun String.toRelativeLongPastTime(): String {
    val millis = TimeKeeper.parseISO8601(this)
    if (millis == 0L) return ""
    val now = TimeKeeper.getInstance().serverTimeMillis
    return DateUtils.getRelativeTimeSpanString(minOf(millis, now), now, DateUtils.MINUTE_IN_MILLIS).toString()
}
