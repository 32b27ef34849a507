/*
 * Extends RecyclerComponent with a SwipeRefreshLayout taken from its own layout. The refresh
 * listener is stored so it can be given before or after inflation. Each render enables or disables
 * swiping from the model.
 */
package com.syrino.android.views.component.generic

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syrino.android.R
import com.syrino.android.models.component.generic.RecyclerModel

/**
 * A list inside a SwipeRefreshLayout: pulling it down calls the refresh listener, unless the
 * model turns pull to refresh off.
 */
class RecyclerWithSwipeRefreshComponent(model: RecyclerModel) : RecyclerComponent(model) {
    private lateinit var swipe: SwipeRefreshLayout
    private var refreshListener: SwipeRefreshLayout.OnRefreshListener? = null

    override fun getLayoutResource() = R.layout.component_recycler_swipe

    override fun onInitializeLayout(view: View) {
        // The parent binds first, so component_recycler_swipe must also contain the recycler and
        // empty-text ids it looks up.
        super.onInitializeLayout(view)
        swipe = find(R.id.recycler_swipe)
        swipe.setOnRefreshListener(refreshListener)
    }

    override fun onRenderLayout() {
        super.onRenderLayout()
        swipe.isEnabled = model.isSwipeToRefreshEnabled
    }

    fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener) {
        refreshListener = listener
        if (rootView != null) swipe.setOnRefreshListener(listener)
    }

    /**
     * Returns false before inflation instead of touching the lateinit swipe view.
     */
    fun isRefreshing(): Boolean = rootView != null && swipe.isRefreshing

    fun setIsRefreshing(refreshing: Boolean) {
        // Unlike isRefreshing, this needs the view to exist: before inflation, the lateinit swipe
        // throws.
        swipe.isRefreshing = refreshing
    }
}
