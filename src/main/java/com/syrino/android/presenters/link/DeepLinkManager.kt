package com.syrino.android.presenters.link

import android.net.Uri
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.fragments.settings.SettingsProductsFragment
import com.syrino.android.views.fragments.settings.SettingsPurchasesFragment

/**
 * Opens the screen a link names; onComplete hears whether it did. Links: syrino://posts/<id>,
 * syrino://course/<space id>, syrino://settings/purchases, syrino://settings/products.
 */
object DeepLinkManager {
    class Result(private val success: Boolean, val originalError: CommandError) {
        fun isSuccess() = success
    }

    private val settingsScreens = mapOf("syrino://settings/purchases" to ::SettingsPurchasesFragment,
        "syrino://settings/products" to ::SettingsProductsFragment)

    @JvmStatic
    fun handleLink(link: String, showSpinner: Boolean, onComplete: MNConsumer<Result>) {
        settingsScreens[link]?.let { it().show(); return onComplete.accept(Result(true, CommandError(""))) }
        val uri = Uri.parse(link)
        val courseSpaceId = uri.lastPathSegment?.toLongOrNull()?.takeIf { uri.scheme == "syrino" && uri.host == "course" }
        if (courseSpaceId != null) return ContentController.selectSpaceInfo(SpaceInfo(courseSpaceId))
            .withSuccessHandler { onComplete.accept(Result(true, CommandError(""))) }
            .withErrorHandler { onComplete.accept(Result(false, it)) }
            .go()
        val postId = uri.lastPathSegment?.toLongOrNull()?.takeIf { uri.scheme == "syrino" && uri.host == "posts" }
            ?: return onComplete.accept(Result(false, CommandError("The link names no screen: $link")))
        ContentController.selectPostId(postId)
            .withSpinner(showSpinner)
            .withSuccessHandler { onComplete.accept(Result(true, CommandError(""))) }
            .withErrorHandler { onComplete.accept(Result(false, it)) }
            .go()
    }
}
