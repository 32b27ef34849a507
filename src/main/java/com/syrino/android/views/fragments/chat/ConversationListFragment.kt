/*
 * Shows the shared Conversations list as a scrollable, pull-to-refresh list, under a title bar and
 * a presence bar of community members. onSetupComponents builds the adapter over Conversations. It
 * registers one binder that renders every conversation and opens a detail screen chosen by the
 * conversation's type. It also wires fetch results and list updates into notifyDataSetChanged.
 * Pull-to-refresh empties the shared list, and the post-fetch handlers may later stop the spinner.
 * The adapter is only assigned in onSetupComponents, so onResume and onUpdateFragmentView depend
 * on that having run first.
 */
package com.syrino.android.views.fragments.chat

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.chat.ConversationListItemModel
import com.syrino.android.models.component.content.shared.PresenceBarModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.ListData
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.adapters.component.ComponentAdapter
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.chat.ConversationListItemComponent
import com.syrino.android.views.component.content.shared.PresenceBarComponent
import com.syrino.android.views.component.generic.RecyclerWithSwipeRefreshComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.SpaceMembersFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogUtil
import com.syrino.android.views.widgets.SpaceDecoration
import timber.log.Timber

class ConversationListFragment : FullComponentFragment() {

  private val titleComponent = TitleComponent(TitleModel.createFor(this))
  private val presenceBarComponent = PresenceBarComponent(PresenceBarModel())
  private val recyclerComponent = RecyclerWithSwipeRefreshComponent(RecyclerModel())
  /**
   * Reading this before onSetupComponents assigns it throws UninitializedPropertyAccessException.
   */
  private lateinit var adapter: ComponentAdapter<Conversation>

  override fun onUpdateFragmentView(intent: Intent?) {
    super.onUpdateFragmentView(intent)
    adapter.notifyDataSetChanged()
  }

  override fun canScrollUp(): Boolean {
    // A negative direction asks whether content lies above, so this is false only when the list
    // sits at its top.
    return recyclerComponent.recycler.canScrollVertically(-1)
  }

  override fun canScrollDown(): Boolean {
    return recyclerComponent.recycler.canScrollVertically(1)
  }

  override fun onResume() {
    super.onResume()
    adapter.notifyDataSetChanged()
    // Reattaches the adapter on every resume, after the data-changed notice above.
    recyclerComponent.setAdapter(adapter)
  }

  override fun onDestroyView() {
    // The shared list outlives this screen's views, so it stops calling into them.
    Conversations.setConversationUpdatedListener(null)
    super.onDestroyView()
  }

  override fun onSetupComponents() {
    adapter = ComponentAdapter.create(this, Conversations, requireContext())
    adapter.registerComponentBinder(object : ComponentAdapterBinder<Conversation> {
      override fun createComponent(): BaseComponent<*, *> {
        return ConversationListItemComponent(ConversationListItemModel())
      }

      override fun populateComponent(
        component: BaseComponent<*, *>,
        data: Conversation,
      ) {
        // The cast holds because createComponent is this binder's only factory and canBind accepts
        // every conversation.
        val conversationComponent = component as ConversationListItemComponent
        // The handler is replaced on each bind, so a recycled row opens the conversation it
        // currently shows rather than an earlier one.
        conversationComponent.model.setOnClickHandler { model ->
          openConversationDetail(data, model)
        }
        conversationComponent.model.conversation = data
        conversationComponent.model.markDirty()
      }

      private fun openConversationDetail(
        data: Conversation,
        model: ConversationListItemModel,
      ) {
        // Matching is exact and case-sensitive; any other type string opens nothing.
        when (data.type) {
          "Network" ->
            NetworkConversationDetailFragment.create(data).show()
          "Pair" ->
            PairConversationDetailFragment.create(data).show()
          "Circle" ->
            CircleConversationDetailFragment.create(data).show()
          "Course" ->
            CourseConversationDetailFragment.create(data).show()
        }
      }

      // Accepting every item makes this binder handle every row.
      override fun canBind(data: Conversation): Boolean {
        return true
      }

      override fun toString(): String {
        return "Conversation List Item"
      }
    })

    adapter.setPostFetchEventHandlers(
      { numItemsAdded: Int ->
        val llm = recyclerComponent.recycler.layoutManager as LinearLayoutManager
        // Gives -1 when no item is fully visible and 0 when the top item is fully visible; either
        // case takes the else branch.
        val first = llm.findFirstCompletelyVisibleItemPosition()
        if (first != -1 && first != 0) {
          // Example: with 30 items after 10 were added, it scrolls to position 19, the last item
          // that was present before the fetch.
          recyclerComponent.recycler.scrollToPosition(adapter.itemCount - numItemsAdded - 1)
        } else if (recyclerComponent.isRefreshing()) {
          recyclerComponent.setIsRefreshing(false)
        }
        adapter.notifyDataSetChanged()
      },
      { error: CommandError ->
        if (recyclerComponent.isRefreshing()) {
          recyclerComponent.setIsRefreshing(false)
        }
        // The error's callback navigates back out of this screen.
        DialogUtil.showError(error) { navigateBack() }
      }
    )

    // Changes made to Conversations outside this screen reach the list through this listener.
    Conversations.setConversationUpdatedListener {
      onConversationsUpdated()
    }

    titleComponent.model.apply {
      setTitle(R.string.chat)
      setColorStyle(1)
      setCornerStyle(0)
      setPrimaryLeftAsDrawer()
      setPrimaryRightIcon(R.drawable.add_boxed_24) {
        onFindMemberClicked(it)
      }
    }
    titleComponent.attachToFragment(this)
    addHeaderComponent(presenceBarComponent)

    // Requests page 1 of up to 25 members for the presence bar, separately from the conversation
    // list.
    loadSpaceMembers()

    with(recyclerComponent) {
      setLayoutManager(LinearLayoutManager(context))
      setAdapter(adapter)
      addItemDecoration(SpaceDecoration(getDp(R.dimen.pixel_1dp), true))
      setOnRefreshListener {
        Timber.d("Refreshing Conversations (Pull To Refresh)")
        // The refresh goes through refreshConversations, which empties the shared list.
        refreshConversations()
      }
      model.apply {
        matchParentHeight = true
        emptyStateText = getString(R.string.no_active_chat)
      }
    }

    addBodyComponent(recyclerComponent)

  }

  private fun navigateBack() {
    FragmentNavigator.handleBackPressed()
  }

  private fun onConversationsUpdated() {
    adapter.notifyDataSetChanged()
  }

  private fun onFindMemberClicked(it: IconGutterModel) {
    SpaceMembersFragment.newInstance(Community.current().id, getString(R.string.find_a_member),
      true).show()
  }

  /*
   * Network requests
   */
  private fun refreshConversations() {
    // The guard skips setting the state again when the swipe gesture has already turned the
    // spinner on.
    if (!recyclerComponent.isRefreshing()) {
      recyclerComponent.setIsRefreshing(true)
    }
    // No request is made here; the spinner stays on until a post-fetch handler turns it off.
    Conversations.clear()
  }

  private fun loadSpaceMembers() {
    NetworkPresenter.getSpaceAllMembers(
      this,
      Community.current().id,
      1,
      25,
      null,
      MemberQueryOptions.create(),
      { data: ListData ->
        presenceBarComponent.model.apply {
          // Showing the bar again undoes a hide left by an earlier failed load.
          toggleGone(false)
          syncFromMembersList(data.items)
          markDirty()
        }
      },
      { err: CommandError ->
        Timber.w("Could not fetch member list: ${err.message}")
        // On failure the bar is hidden instead of being left with old or empty members.
        presenceBarComponent.model.gone()
      }
    )
  }
}
