/*
 * An open AppCompat image view with no behaviour of its own; other views here use it to show and
 * tint drawables.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class IconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
