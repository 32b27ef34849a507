/*
 * Builds pair-conversation detail screens by attaching the conversation as the "conversation"
 * fragment argument. Both launchForMember overloads start a new conversation with a member and
 * show it; the PersonThinData overload first converts to Person.
 */
package com.syrino.android.views.fragments.chat

import com.syrino.android.models.data.Person
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.navigation.SingleInstanceNavigation

@PopupNavigation
@SingleInstanceNavigation
class PairConversationDetailFragment : BaseConversationDetailFragment() {
  companion object {
    @JvmStatic
    fun create(conversation: Conversation): PairConversationDetailFragment {
      val fragment = PairConversationDetailFragment()
      HackUtil.attachFragmentArg(fragment, "conversation", conversation)
      return fragment
    }

    @JvmStatic
    fun launchForMember(member: Person) {
      // Unlike create, this builds a fresh conversation from the member instead of taking an
      // existing one.
      create(Conversation.beginWithMember(member)).show()
    }

    @JvmStatic
    fun launchForMember(member: PersonThinData) {
      // Converting and delegating keeps a single launch path for both member types.
      launchForMember(Person.create(member))
    }
  }
}
