package com.syrino.android.extensions

import android.text.format.DateUtils
import com.syrino.android.R
import com.syrino.android.presenters.time.TimeKeeper
import java.text.DateFormat
import java.util.Date

/** The local time of day of the epoch milliseconds, such as "10:30 AM". */
fun Long.toStandardTime(): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(this))

/** "Today", "Yesterday", or the medium local date of the epoch milliseconds. */
fun Long.toSmartDateMedium(): String = when {
    DateUtils.isToday(this) -> getString(R.string.today)
    DateUtils.isToday(this + DateUtils.DAY_IN_MILLIS) -> getString(R.string.yesterday)
    else -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(this))
}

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
