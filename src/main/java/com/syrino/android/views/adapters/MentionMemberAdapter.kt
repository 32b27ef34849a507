/*
 * Suggests members of the current community for a mention. beginSearch asks for the first page of
 * matches, and only the answer for the latest keywords replaces the list and reaches the
 * search-result handler. Keywords that found nobody are kept, so predictablyEmptyResult can spare
 * a search for longer keywords that start with them. A tapped row goes to the selection handler.
 */
package com.syrino.android.views.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.extensions.setAll
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.MemberMention
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.ui.CustomTextView
import timber.log.Timber

/**
 * The community's members whose names match the words after an at sign, searched through the
 * API; a tap on one selects it.
 */
class MentionMemberAdapter(private val handler: SubscriptionHandler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val members = mutableListOf<MemberMention>()
    private var latestKeywords = ""
    /**
     * Keywords whose search found nobody; any non-empty result clears it.
     */
    private var emptyKeywords: String? = null
    private var onSearchResult: MNConsumer<List<MemberMention>>? = null
    private var onResultSelected: MNConsumer<MemberMention>? = null

    fun setOnSearchResultHandler(handler: MNConsumer<List<MemberMention>>) {
        onSearchResult = handler
    }

    fun setOnResultSelectedHandler(handler: MNConsumer<MemberMention>) {
        onResultSelected = handler
    }

    /**
     * E.g. after "jo" found nobody, "Jon" is predicted empty; before any empty search this is
     * false.
     */
    fun predictablyEmptyResult(keywords: String): Boolean =
        emptyKeywords?.let { keywords.startsWith(it, ignoreCase = true) } ?: false

    fun beginSearch(keywords: String) {
        latestKeywords = keywords
        NetworkPresenter.getSpaceAllMembers(handler, Community.current().id, 1, PAGE_SIZE, keywords,
            MemberQueryOptions.create(), { onSearchFinished(keywords, it) }, {
                // A failure is logged and treated as an empty result, so the list clears and the
                // keywords count as empty.
                Timber.w("Member search failed: ${it.message}")
                onSearchFinished(keywords, ListData())
            })
    }

    private fun onSearchFinished(keywords: String, result: ListData) {
        // Answers that arrive after newer keywords were sent are dropped, so a slow old search
        // cannot replace newer results.
        if (keywords != latestKeywords) return
        @Suppress("UNCHECKED_CAST")
        members.setAll((result.items as List<PersonThinData>).map { MemberMention(it.id, it.name) })
        emptyKeywords = if (members.isEmpty()) keywords else null
        notifyDataSetChanged()
        // The handler gets a copy, so later searches do not change the list it holds.
        MNCallback.safeInvoke(onSearchResult, members.toList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.view_mention_member)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val member = members[position]
        (holder.itemView as CustomTextView).text = member.name
        holder.itemView.setOnClickListener { MNCallback.safeInvoke(onResultSelected, member) }
    }

    override fun getItemCount() = members.size

    private companion object {
        const val PAGE_SIZE = 10
    }
}
