/*
 * Works as a small builder: inSpace wraps a SpaceInfo, custom stores the target URL, and show
 * passes that URL to AppUtil.launchBrowser. It then reports the outcome through exactly one of two
 * callbacks.
 */
package com.syrino.android.views.fragments

import android.content.ActivityNotFoundException
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppUtil

/**
 * Opens a space's pages that live on the web, in the browser.
 */
class WebUiNavigator private constructor(val spaceInfo: SpaceInfo) {
    /**
     * Stays empty until custom is called, and show opens whatever it holds, so custom must come
     * before show.
     */
    private var url = ""

    fun custom(@Suppress("UNUSED_PARAMETER") title: String, url: String) = apply { this.url = url }

    fun show(onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        try {
            AppUtil.launchBrowser(url)
        } catch (e: ActivityNotFoundException) {
            onError.accept(CommandError("No app can open $url"))
            return
        }
        onSuccess.run()
    }

    companion object {
        @JvmStatic
        fun inSpace(spaceInfo: SpaceInfo) = WebUiNavigator(spaceInfo)
    }
}
