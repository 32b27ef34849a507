/*
 * Parses the link once, then picks a branch: the settings links by their exact text, the rest by
 * host when the scheme is syrino, with the id taken from the last path segment. Post and course
 * links go through ContentController's builders; a conversation link fetches the conversation,
 * registers it and picks a detail screen by its type. Outcomes reach onComplete as a Result.
 */
package com.syrino.android.presenters.link

import android.net.Uri
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNAction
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
 * Opens the screen a link names; onComplete hears whether it did. Links: syrino://posts/<id>
 * (?commentId=<id> opens it at that comment, ?newComment=true with a new comment started),
 * syrino://course/<space id>, syrino://conversation/<id>, syrino://settings/purchases,
 * syrino://settings/products.
 */
object DeepLinkManager {
    /**
     * A success carries an error object too, so callers check isSuccess before reading
     * originalError.
     */
    class Result(private val success: Boolean, val originalError: CommandError) {
        fun isSuccess() = success
    }

    private val settingsScreens = mapOf("syrino://settings/purchases" to ::SettingsPurchasesFragment,
        "syrino://settings/products" to ::SettingsProductsFragment)

    @JvmStatic
    fun handleLink(link: String, showSpinner: Boolean, onComplete: MNConsumer<Result>) {
        val uri = Uri.parse(link)
        // host stays null unless the scheme is exactly syrino, so an https link falls to the error
        // branch whatever its host.
        val host = uri.host.takeIf { uri.scheme == "syrino" }
        val id = uri.lastPathSegment?.toLongOrNull()
        val onSuccess = MNAction { onComplete.accept(Result(true, CommandError(""))) }
        val onError = MNConsumer<CommandError> { onComplete.accept(Result(false, it)) }
        when {
            link in settingsScreens -> { settingsScreens.getValue(link)().show(); onSuccess.run() }
            host == "course" && id != null -> ContentController.selectSpaceInfo(SpaceInfo(id))
                .withSuccessHandler(onSuccess).withErrorHandler(onError).go()
            // Unlike the course and post branches, a missing id still sends a request, for
            // conversation 0.
            host == "conversation" -> openConversation(id ?: 0L, onSuccess, onError)
            host == "posts" && id != null -> ContentController.selectPostId(id, uri.getQueryParameter("commentId")?.toLongOrNull() ?: -1L,
                uri.getQueryParameter("newComment") == "true").withSpinner(showSpinner)
                .withSuccessHandler(onSuccess).withErrorHandler(onError).go()
            else -> onError.accept(CommandError("The link names no screen: $link"))
        }
    }

    private fun openConversation(id: Long, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getConversation(null, id, { data ->
            val conversation = Conversation.create(data)
            Conversations.registerConversation(conversation, true)
            // Pair and any unknown type share the pair screen.
            when (conversation.type) {
                "Network" -> NetworkConversationDetailFragment.create(conversation)
                "Circle" -> CircleConversationDetailFragment.create(conversation)
                "Course" -> CourseConversationDetailFragment.create(conversation)
                else -> PairConversationDetailFragment.create(conversation)
            }.show()
            onSuccess.run()
        }, onError)
}
