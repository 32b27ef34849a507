package com.syrino.android.presenters.link

import android.net.Uri
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.fragments.chat.CircleConversationDetailFragment
import com.syrino.android.views.fragments.chat.CourseConversationDetailFragment
import com.syrino.android.views.fragments.chat.NetworkConversationDetailFragment
import com.syrino.android.views.fragments.chat.PairConversationDetailFragment
import com.syrino.android.views.fragments.settings.SettingsProductsFragment
import com.syrino.android.views.fragments.settings.SettingsPurchasesFragment

/**
 * Opens the screen a link names; onComplete hears whether it did. Links: syrino://posts/<id>,
 * syrino://course/<space id>, syrino://conversation/<id>, syrino://settings/purchases,
 * syrino://settings/products.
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
        if (uri.scheme == "syrino" && uri.host == "conversation")
            return openConversation(uri.lastPathSegment?.toLongOrNull() ?: 0L, onComplete)
        val postId = uri.lastPathSegment?.toLongOrNull()?.takeIf { uri.scheme == "syrino" && uri.host == "posts" }
            ?: return onComplete.accept(Result(false, CommandError("The link names no screen: $link")))
        ContentController.selectPostId(postId)
            .withSpinner(showSpinner)
            .withSuccessHandler { onComplete.accept(Result(true, CommandError(""))) }
            .withErrorHandler { onComplete.accept(Result(false, it)) }
            .go()
    }

    private fun openConversation(id: Long, onComplete: MNConsumer<Result>) =
        NetworkPresenter.getConversation(null, id, { data ->
            val conversation = Conversation.create(data)
            Conversations.registerConversation(conversation, true)
            when (conversation.type) {
                "Network" -> NetworkConversationDetailFragment.create(conversation)
                "Circle" -> CircleConversationDetailFragment.create(conversation)
                "Course" -> CourseConversationDetailFragment.create(conversation)
                else -> PairConversationDetailFragment.create(conversation)
            }.show()
            onComplete.accept(Result(true, CommandError("")))
        }, { onComplete.accept(Result(false, it)) })
}
