package com.syrino.android.views.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.linkedin.android.spyglass.ui.MentionsEditText

open class CustomEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MentionsEditText(context, attrs) {

    val isBlank: Boolean
        get() = text.isNullOrBlank()

    val trimmedText: String
        get() = text.toString().trim()

    fun addAfterTextChangedWatcher(action: (Editable) -> Unit) = addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) = action(s)
    })

    fun setCursorToEnd() = setSelection(length())
}
