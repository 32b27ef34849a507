/*
 * Ties text parts to string resources; SINGULAR uses the lesson string.
 */
package com.syrino.android.models.utils

import com.syrino.android.R

object StringUtil {
    enum class SiloPart(val stringRes: Int) {
        SINGULAR(R.string.lesson)
    }
}
