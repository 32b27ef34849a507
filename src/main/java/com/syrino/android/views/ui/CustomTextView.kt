/*
 * An AppCompat text view that adds one way to show an HTML string as styled text, with the
 * whitespace at its ends trimmed.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class CustomTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setTextAsHtml(html: String) {
        // Compact mode still leaves newlines at the ends after block tags; trim removes them.
        text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).trim()
    }
}
