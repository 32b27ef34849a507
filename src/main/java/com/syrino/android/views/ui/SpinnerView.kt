/*
 * A progress bar locked to indeterminate mode whose spinner tint can be set from one colour.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * An indeterminate spinner.
 */
open class SpinnerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    init {
        isIndeterminate = true
    }

    fun setColor(color: Int) {
        // A state list built from one colour tints the spinner the same way in every state.
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}
