package com.syrino.android.models.data

import com.syrino.android.extensions.getDp

/** The radius of a view's corners, in pixels. */
class CornerRadius private constructor(val radiusPx: Float) {
    companion object {
        @JvmStatic
        fun singleDp(dimenRes: Int) = CornerRadius(getDp(dimenRes).toFloat())
    }
}
