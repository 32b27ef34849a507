/*
 * Shows one conversation in a list: the avatar, title, message preview, relative time of the last
 * message and an unread badge. When the layout is rendered, the text colours are chosen from the
 * unread state. When the view is populated, the content comes from model.conversation.
 */
package com.syrino.android.views.component.chat

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatListItemBinding
import com.syrino.android.extensions.paintColor
import com.syrino.android.extensions.toRelativeLongPastTime
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.chat.ConversationListItemModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent

class ConversationListItemComponent(model: ConversationListItemModel)
    : BaseComponent<ConversationListItemComponent, ConversationListItemModel>(model) {

    /**
     * Binds lazily to rootView on first use, so it must not be read before rootView exists.
     */
    private val binding by lazy { ComponentChatListItemBinding.bind(rootView) }

    override fun getLayoutResource() = R.layout.component_chat_list_item

    override fun onInitializeLayout(view: View) {
        view.background.paintColor(MNColor.white)
    }

    override fun onRenderLayout() {
        val conversation = model.conversation
        // Unread rows use grey_1 for the title and grey_4 for the content; read rows use grey_5
        // for both.
        if (conversation.isUnread) {
            binding.titleText.setTextColor(MNColor.grey_1)
            binding.contentText.setTextColor(MNColor.grey_4)
        } else {
            binding.titleText.setTextColor(MNColor.grey_5)
            binding.contentText.setTextColor(MNColor.grey_5)
        }
    }

    override fun onPopulateView() {
        val conversation = model.conversation

        // A blank URL, whether empty or only whitespace, shows the default greyed avatar instead
        // of loading anything.
        if (!conversation.avatarUrl.isBlank()) {
            binding.avatarImage.load(conversation.avatarUrl)
        } else {
            binding.avatarImage.setImageResource(R.drawable.greyed_default_avatar)
        }

        // A blank title is hidden, but its text is still assigned.
        binding.titleText.visible(!conversation.title.isBlank())
        binding.titleText.text = conversation.title
        binding.contentText.text = conversation.previewText
        binding.timestampText.text = conversation.lastMessageAt.toRelativeLongPastTime()

        // The badge is shown only when unread, but its count is set in both cases.
        binding.indicatorBadge.visible(conversation.isUnread)
        binding.indicatorBadge.setCount(conversation.unreadCount)
    }
}
