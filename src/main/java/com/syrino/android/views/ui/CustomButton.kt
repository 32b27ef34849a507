/*
 * An AppCompatButton with no added behaviour, declared open so it can be extended.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class CustomButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs)
