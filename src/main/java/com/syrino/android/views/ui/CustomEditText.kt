package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet
import com.linkedin.android.spyglass.ui.MentionsEditText

open class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MentionsEditText(context, attrs)
