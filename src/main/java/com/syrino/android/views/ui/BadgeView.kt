/*
 * Setting badgeModel redraws at once: text, text colour and a new GradientDrawable with 4 dp
 * corners, which is 12 px at density 3. Null clears the text and the background but keeps the last
 * text colour.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.syrino.android.models.view.BadgeModel

/**
 * Shows a BadgeModel: its text on a rounded background of its colour.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CustomTextView(context, attrs) {

    var badgeModel: BadgeModel? = null
        set(value) {
            field = value
            text = value?.text
            if (value == null) {
                background = null
                return
            }
            setTextColor(value.textColor)
            background = GradientDrawable().apply {
                setColor(value.backgroundColor)
                cornerRadius = 4 * resources.displayMetrics.density
            }
        }
}
