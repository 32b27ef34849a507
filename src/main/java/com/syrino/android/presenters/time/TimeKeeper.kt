package com.syrino.android.presenters.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The server's clock: local time plus the offset learnt from the API's Date headers. Times travel
 * as ISO 8601 in UTC with second precision ("2024-05-01T10:00:00Z").
 */
class TimeKeeper private constructor() {
    @Volatile private var offsetMillis = 0L

    val serverTimeMillis: Long
        get() = System.currentTimeMillis() + offsetMillis

    val serverTimeISO8601: String
        get() = format().format(Date(serverTimeMillis))

    fun syncServerTime(serverMillis: Long) {
        offsetMillis = serverMillis - System.currentTimeMillis()
    }

    companion object {
        private val instance = TimeKeeper()

        @JvmStatic
        fun getInstance() = instance

        private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        @JvmStatic
        fun parseISO8601(text: String): Long =
            try { format().parse(text)?.time ?: 0L } catch (e: java.text.ParseException) { 0L }
    }
}
