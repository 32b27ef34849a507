package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet

/**
 * A small badge that shows a count, "99+" above 99.
 */
class IndicatorBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomTextView(context, attrs) {

    fun setCount(count: Int) {
        text = if (count > 99) "99+" else count.toString()
    }
}
