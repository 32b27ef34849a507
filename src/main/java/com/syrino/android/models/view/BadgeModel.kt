/*
 * Builds badges from caller-given text and colours, or the fixed past-due badge.
 */
package com.syrino.android.models.view

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.utils.MNColor

/**
 * A small label: its text and colours (ARGB ints).
 */
class BadgeModel(val text: String, val backgroundColor: Int, val textColor: Int) {
    companion object {
        @JvmStatic
        fun createSimpleBadge(text: String, backgroundColor: Int, textColor: Int) =
            BadgeModel(text, backgroundColor, textColor)

        /**
         * Text from the past_due string resource, white on error red; the resource is read on each
         * call.
         */
        @JvmStatic
        fun createSettingsPastDueBadge() =
            BadgeModel(getString(R.string.past_due), MNColor.error_red, MNColor.white)
    }
}
