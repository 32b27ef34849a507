/*
 * Lists a space's members in a RecyclerComponent, each row a plain text view showing the member's
 * name. onSetupComponents builds the title from the "title" argument, sets up the list with its
 * empty text, and requests the members. Results are appended to members and the adapter is
 * notified. newInstance writes the arguments, which are read back with defaults if missing.
 */
package com.syrino.android.views.fragments

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.chat.PairConversationDetailFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.utils.DialogUtil
import com.syrino.android.views.widgets.SpaceDecoration

/**
 * A space's members from the API; tapping one starts a pair chat with them.
 */
class SpaceMembersFragment : FullComponentFragment() {
    /**
     * Backing list for the adapter; it only grows, with each successful response appended.
     */
    private val members = mutableListOf<PersonThinData>()
    private val recyclerComponent = RecyclerComponent(RecyclerModel())

    /**
     * Rows are bare CustomTextViews built in code, which is why onBindViewHolder can cast itemView
     * to set the name.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(CustomTextView(parent.context).apply {
                val padding = getDp(R.dimen.pixel_16dp)
                setPadding(padding, padding, padding, padding)
                textSize = 16f
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val member = members[position]
            (holder.itemView as CustomTextView).text = member.name
            // The listener captures this row's member and is replaced whenever the holder is bound
            // again.
            holder.itemView.setOnClickListener { PairConversationDetailFragment.launchForMember(member) }
        }

        override fun getItemCount() = members.size
    }

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this).setAvatarTitle(null, getArgumentSafe("title", ""))).attachToFragment(this)
        // matchParentHeight makes onRenderLayout set the list to MATCH_PARENT, and the empty text
        // shows while the adapter has no rows.
        recyclerComponent.model.apply {
            matchParentHeight = true
            emptyStateText = getString(R.string.no_members)
        }
        // Each setter returns the component, so the calls chain; before inflation, they are stored
        // and applied in onInitializeLayout.
        recyclerComponent.setLayoutManager(LinearLayoutManager(context)).setAdapter(adapter)
            .addItemDecoration(SpaceDecoration(getDp(R.dimen.pixel_1dp), true))
        addBodyComponent(recyclerComponent)

        val options = MemberQueryOptions.create().apply { excludeCurrentUser = getArgumentSafe("excludeCurrentUser", true) }
        // A missing spaceId argument falls back to 0, and a missing excludeCurrentUser falls back
        // to true.
        NetworkPresenter.getSpaceAllMembers(this, getArgumentSafe("spaceId", 0L), 1, 100, null, options, { data ->
            members += data.items.filterIsInstance<PersonThinData>()
            // filterIsInstance drops any item that is not a PersonThinData; notifyDataSetChanged
            // also updates the empty state through the recycler's adapter observer.
            adapter.notifyDataSetChanged()
        }, { DialogUtil.showError(it) })
    }

    companion object {
        @JvmStatic
        fun newInstance(spaceId: Long, title: String, excludeCurrentUser: Boolean) = SpaceMembersFragment().apply {
            arguments = Bundle().apply {
                putLong("spaceId", spaceId)
                putString("title", title)
                putBoolean("excludeCurrentUser", excludeCurrentUser)
            }
        }
    }
}
