/*
 * Wraps a RecyclerView whose adapter, layout manager, decorations and scroll listener can be given
 * before or after the layout is inflated. Each setter stores its argument and applies it at once
 * if rootView exists; otherwise onInitializeLayout applies what was stored. An adapter data
 * observer keeps the empty-state text in step with the row count. The model supplies that text and
 * whether the list matches its parent's height.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.views.component.BaseComponent

/**
 * A list with an empty-state text shown while its adapter has no rows. The adapter, layout
 * manager, decorations and scroll listener may be given before the view exists.
 */
open class RecyclerComponent(model: RecyclerModel) : BaseComponent<RecyclerComponent, RecyclerModel>(model) {
    /**
     * Readable from outside but assigned only here; because it is lateinit, reading it before
     * onInitializeLayout throws.
     */
    lateinit var recycler: RecyclerView
        private set
    private lateinit var emptyText: TextView
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private val pendingDecorations = mutableListOf<RecyclerView.ItemDecoration>()
    /**
     * Only one listener is held before inflation, so a second call before then replaces the first.
     * After inflation, every call adds another listener.
     */
    private var pendingScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Recomputes the empty state on full changes, inserts and removals; moves and range updates do
     * not change the count, so they are not handled.
     */
    private val emptyStateObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = showEmptyState()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = showEmptyState()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = showEmptyState()
    }

    override fun getLayoutResource() = R.layout.component_recycler

    override fun onInitializeLayout(view: View) {
        recycler = find(R.id.recycler)
        emptyText = find(R.id.recycler_empty_text)
        recycler.layoutManager = layoutManager
        pendingDecorations.forEach { recycler.addItemDecoration(it) }
        // Cleared once applied, so the same decorations are not added a second time by a later
        // initialisation.
        pendingDecorations.clear()
        pendingScrollListener?.let { recycler.addOnScrollListener(it) }
        pendingScrollListener = null
        // The adapter is attached last, after the layout manager, decorations and scroll listener
        // are in place.
        recycler.adapter = adapter
    }

    override fun onRenderLayout() {
        // If the root view has no layout params yet, the height is left as inflated.
        val params = rootView.layoutParams ?: return
        params.height = if (model.matchParentHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        rootView.layoutParams = params
    }

    override fun onPopulateView() {
        emptyText.text = model.emptyStateText
        showEmptyState()
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) = apply {
        // The old adapter's observer is removed first, so a replaced adapter no longer drives the
        // empty state.
        this.adapter?.unregisterAdapterDataObserver(emptyStateObserver)
        this.adapter = adapter
        adapter.registerAdapterDataObserver(emptyStateObserver)
        // Before inflation, the adapter is only stored; onInitializeLayout attaches it and
        // onPopulateView evaluates the empty state.
        if (rootView != null) {
            recycler.adapter = adapter
            showEmptyState()
        }
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) = apply {
        this.layoutManager = layoutManager
        if (rootView != null) recycler.layoutManager = layoutManager
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) = apply {
        if (rootView != null) recycler.addItemDecoration(decoration) else pendingDecorations += decoration
    }

    fun setScrollListener(listener: RecyclerView.OnScrollListener) = apply {
        if (rootView != null) recycler.addOnScrollListener(listener) else pendingScrollListener = listener
    }

    fun enableInterceptTouchEvent(enable: Boolean) {
        // With enable false, asks the recycler's parent to stop intercepting touches; with true,
        // lets it intercept again. Before inflation, the lateinit recycler throws.
        recycler.parent?.requestDisallowInterceptTouchEvent(!enable)
    }

    private fun showEmptyState() {
        if (rootView == null) return
        // Visible only when the text is non-empty and the adapter has zero rows. With no adapter,
        // the count is taken as 0, so a set text shows.
        emptyText.visible(!model.emptyStateText.isNullOrEmpty() && (adapter?.itemCount ?: 0) == 0)
    }
}
