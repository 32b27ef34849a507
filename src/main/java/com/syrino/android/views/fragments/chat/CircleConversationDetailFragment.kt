/*
 * Adds only a factory on top of BaseConversationDetailFragment: create attaches the conversation
 * through HackUtil under the key "conversation". Its annotations make FragmentNavigator show it
 * over the current screen and first close any earlier instance.
 */
package com.syrino.android.views.fragments.chat

import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.navigation.SingleInstanceNavigation

@PopupNavigation
@SingleInstanceNavigation
class CircleConversationDetailFragment : BaseConversationDetailFragment() {
  companion object {
    @JvmStatic
    fun create(conversation: Conversation): CircleConversationDetailFragment {
      val fragment = CircleConversationDetailFragment()
      HackUtil.attachFragmentArg(fragment, "conversation", conversation)
      return fragment
    }
  }
}
