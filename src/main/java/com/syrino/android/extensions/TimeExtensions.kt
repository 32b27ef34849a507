package com.syrino.android.extensions

import android.text.format.DateUtils
import com.syrino.android.R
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
