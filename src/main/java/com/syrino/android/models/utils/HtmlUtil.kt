/*
 * Converts HTML to plain text and plain text to HTML.
 */
package com.syrino.android.models.utils

import android.text.Html
import android.text.TextUtils

object HtmlUtil {
    @JvmStatic
    fun stripHtml(html: String): String = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()

    /**
     * Blank text gives an empty string; other text is escaped first.
     */
    @JvmStatic
    fun toParagraph(text: String): String = if (text.isBlank()) "" else "<p>" + TextUtils.htmlEncode(text.trim()) + "</p>"
}
