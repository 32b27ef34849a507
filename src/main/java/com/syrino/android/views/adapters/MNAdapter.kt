/*
 * Runs an endless list: items holds every page loaded so far, and while hasMore is true one extra
 * row after them shows the loader. Binding that row asks the provider for nextPage, appends the
 * result and stops paging on an empty page. isLoading keeps a second request from starting while
 * one is pending.
 */
package com.syrino.android.views.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.providers.InfiniteLoadingProvider

/**
 * Shows the items of the provider's pages through the delegates in bodyManager. While more pages
 * may follow, a loader row ends the list; binding it loads the next page.
 */
open class MNAdapter<Item, Page>(private val provider: InfiniteLoadingProvider<Page>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val bodyManager = AdapterDelegatesManager<List<Item>>()
    val items = ArrayList<Item>()
    var hasMore = true
        private set
    private var nextPage = 1
    private var isLoading = false

    /**
     * E.g. 20 items with hasMore gives 21 rows, with the loader last.
     */
    override fun getItemCount(): Int = items.size + if (hasMore) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position == items.size) LOADER else bodyManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == LOADER) LoadingViewHolder(parent.context).apply { setSpinnerColor(1) }
        else bodyManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Binding the loader is what loads a page; an empty adapter loads page 1 as soon as its
        // lone loader row is shown.
        if (position == items.size) loadNextPage()
        else bodyManager.onBindViewHolder(items, position, holder, payloads)
    }

    private fun loadNextPage() {
        if (isLoading) return
        isLoading = true
        provider.loadPage(nextPage, { page ->
            isLoading = false
            @Suppress("UNCHECKED_CAST")
            val added = provider.itemsOf(page) as List<Item>
            // nextPage moves only on success. After an error hasMore stays true, so rebinding the
            // loader retries the same page.
            nextPage++
            items.addAll(added)
            // Any non-empty page, even a short one, keeps the loader.
            hasMore = added.isNotEmpty()
            notifyDataSetChanged()
        }, { error ->
            isLoading = false
            ToastUtil.showError(error)
        })
    }

    private companion object {
        const val LOADER = -1
    }
}
