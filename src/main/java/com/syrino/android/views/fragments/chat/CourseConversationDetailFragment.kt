/*
 * Adds only a factory to BaseConversationDetailFragment, storing the conversation through HackUtil
 * under "conversation". Because of its annotations, FragmentNavigator shows it as a popup and
 * keeps only one instance.
 */
package com.syrino.android.views.fragments.chat

import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.navigation.SingleInstanceNavigation

@PopupNavigation
@SingleInstanceNavigation
class CourseConversationDetailFragment : BaseConversationDetailFragment() {
  companion object {
    @JvmStatic
    fun create(conversation: Conversation): CourseConversationDetailFragment {
      val fragment = CourseConversationDetailFragment()
      HackUtil.attachFragmentArg(fragment, "conversation", conversation)
      return fragment
    }
  }
}
