package com.syrino.android.models.utils

object UrlUtil {
    /** Whether the link opens on the web (http or https), not in the app. */
    @JvmStatic
    fun isHttpLink(link: String?): Boolean =
        link != null && (link.startsWith("http://", true) || link.startsWith("https://", true))
}
