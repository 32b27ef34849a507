/*
 * An open ScrollView subclass with no behaviour of its own; JvmOverloads supplies the standard
 * view constructors.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

open class CustomVerticalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs)
