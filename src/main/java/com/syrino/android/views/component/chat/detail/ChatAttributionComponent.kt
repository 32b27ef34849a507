/*
 * Shows the sender line of a chat message: the avatar, the member's full name and the time. When
 * the layout is rendered, taps on any of these three views open that member's profile. When the
 * view is populated, the content comes from the model.
 */
package com.syrino.android.views.component.chat.detail

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatAttributionBinding
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.toStandardTime
import com.syrino.android.models.component.chat.detail.ChatAttributionModel
import com.syrino.android.models.utils.MemberUtil
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.utils.ViewHelper

class ChatAttributionComponent(model: ChatAttributionModel)
    : BaseComponent<ChatAttributionComponent, ChatAttributionModel>(model) {

    private val binding by lazy { ComponentChatAttributionBinding.bind(rootView) }

    override fun getLayoutResource() = R.layout.component_chat_attribution

    override fun onInitializeLayout(view: View) {
    }

    override fun onRenderLayout() {
        // The click lambda reads model.member.id when the tap happens, not when the listener is
        // attached.
        binding.apply {
            // Tapping the avatar, name or timestamp opens the member's profile
            ViewHelper.setOnClickToViews(
                { ProfileFragment.createForUser(model.member.id).show() },
                avatarImage, nameText, timestampText
            )
        }
    }

    override fun onPopulateView() {
        binding.apply {
            avatarImage.load(model.member.avatarUrl)
            nameText.text = MemberUtil.getFullName(model.member)
            // The time is formatted with toStandardTime and then placed into the center-dot
            // template string.
            timestampText.text = getStringTemplate(
                R.string.symbol_center_dot_template,
                model.timestamp.toStandardTime()
            )
        }
    }
}
