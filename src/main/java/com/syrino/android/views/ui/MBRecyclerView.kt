/*
 * An open RecyclerView subclass with no behaviour of its own; JvmOverloads supplies the standard
 * view constructors.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class MBRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
