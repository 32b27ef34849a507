package com.syrino.android.models.utils

import com.syrino.android.R

object StringUtil {
    /** Which form of a silo's name (what a course calls its lessons) is wanted. */
    enum class SiloPart(val stringRes: Int) {
        SINGULAR(R.string.lesson)
    }
}
