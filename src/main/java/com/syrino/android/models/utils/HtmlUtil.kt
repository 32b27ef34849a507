package com.syrino.android.models.utils

import android.text.Html

object HtmlUtil {
    @JvmStatic
    fun stripHtml(html: String): String = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
}
