/*
 * Tells whether a link is a web address by its scheme.
 */
package com.syrino.android.models.utils

object UrlUtil {
    @JvmStatic
    fun isHttpLink(link: String?): Boolean =
        link != null && (link.startsWith("http://", true) || link.startsWith("https://", true))
}
