/*
 * Adapts a pageable, indexable data source to a RecyclerView. Each data item is drawn by a
 * component from the first registered binder whose canBind accepts it. Rows are laid out as an
 * optional first non-data row (the backward loader, otherwise the header), then source.count data
 * rows, then an optional last row (the forward loader, otherwise the footer). Binding a loader row
 * starts fetchPrevious or fetchNext, and isFetching flags let only one fetch run per direction.
 * Results go to successHandler, which by default reloads the whole list, and errors go to
 * errorHandler. Binders must be registered before rows are requested, because a binder's list
 * index is its view type.
 */
package com.syrino.android.views.adapters.component

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.extensions.inflater
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.adapters.LoadingViewHolder
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.holders.ComponentViewHolder
import timber.log.Timber

class ComponentAdapter<T>(
    private val handler: SubscriptionHandler,
    private val source: IndexablePageableModel<T>,
    private val spinner: RecyclerView.ViewHolder
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //region Properties
    private val binders: MutableList<ComponentAdapterBinder<T>> = mutableListOf()

    /**
     * Assigning header or footer does not notify the RecyclerView, so the extra row appears only
     * after a later notify.
     */
    var header: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    val hasHeader: Boolean get() = header != null

    var footer: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    val hasFooter: Boolean get() = footer != null

    /**
     * When backward paging is possible and more data lies behind, the loader takes position 0 and
     * the header is not shown.
     */
    val hasFirstNonDataItem: Boolean
        get() = hasHeader || (canPaginateBackward && source.hasPrevious)

    val hasLastNonDataItem: Boolean
        get() = hasFooter || (canPaginateForward && source.hasNext)

    /**
     * The flags are set when a loader row starts a fetch and cleared when it ends, so rebinding
     * the same loader row while a fetch is running does not start a second one.
     */
    var isFetchingPrevious: Boolean = false
        private set
    var isFetchingNext: Boolean = false
        private set

    val canPaginateBackward: Boolean
        get() = source.loadStrategy.isEqualAny(1, 3)
    val canPaginateForward: Boolean
        get() = source.loadStrategy.isEqualAny(2, 3)

    /**
     * Default reaction to any completed fetch: reload the whole list whatever the count. It is
     * replaced by setPostFetchEventHandlers.
     */
    private var successHandler: MNConsumer<Int>? = MNConsumer { itemCount -> notifyDataSetChanged() }

    private var errorHandler: MNConsumer<CommandError>? = null
    //endregion

    //region Overrides
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // The non-null assertions hold because getItemViewType returns HEADER or FOOTER only
            // while that adapter is set.
            ViewTypes.HEADER -> header!!.onCreateViewHolder(parent, ViewTypes.HEADER)
            ViewTypes.FOOTER -> footer!!.onCreateViewHolder(parent, ViewTypes.FOOTER)
            ViewTypes.LOADER_BACKWARD -> spinner
            // One holder can't stand in two rows, so the forward loader gets its own when both can show.
            ViewTypes.LOADER_FORWARD -> if (canPaginateBackward) LoadingViewHolder(parent.context).apply { setSpinnerColor(1) } else spinner
            else -> createComponentViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //Bind according ViewHolder Type
        when (val viewType = getItemViewType(position)) {
            // Each wrapped adapter receives this adapter's position: 0 for the header, and the
            // last position for the footer.
            ViewTypes.HEADER -> header!!.onBindViewHolder(holder, position)
            ViewTypes.FOOTER -> footer!!.onBindViewHolder(holder, position)
            ViewTypes.LOADER_FORWARD -> {
                // Binding a loader row is what starts a fetch. The flag stops a rebind during a
                // running fetch from starting another one.
                if (!isFetchingNext) {
                    isFetchingNext = true
                    source.fetchNext(
                        handler,
                        { itemCount -> onNextLoaded(itemCount) },
                        { error -> onNextError(error) }
                    )
                }
            }
            ViewTypes.LOADER_BACKWARD -> {
                if (!isFetchingPrevious) {
                    isFetchingPrevious = true
                    source.fetchPrevious(
                        handler,
                        { itemCount -> onPreviousLoaded(itemCount) },
                        { error -> onPreviousError(error) }
                    )
                }
            }
            else -> bindComponent(holder, viewType, source.getItem(getDataIndex(position)))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Loaders come before header and footer. With a count of 5, backward paging and
            // hasPrevious, position 0 is the loader, positions 1–5 are data, and position 6 exists
            // only for a forward loader or a footer.
            position == 0 && canPaginateBackward && source.hasPrevious -> ViewTypes.LOADER_BACKWARD
            position == 0 && hasHeader -> ViewTypes.HEADER
            position > getLastDataIndex() -> when {
                canPaginateForward && source.hasNext -> ViewTypes.LOADER_FORWARD
                hasFooter -> ViewTypes.FOOTER
                else -> findBinderIndex(source.getItem(getDataIndex(position)))
            }
            else -> findBinderIndex(source.getItem(getDataIndex(position)))
        }
    }

    override fun getItemCount(): Int {
        var count = source.count
        // Adds one row for a leading non-data item and one for a trailing one, matching the layout
        // used by getItemViewType.
        if (hasFirstNonDataItem) count++
        if (hasLastNonDataItem) count++
        return count
    }
    //endregion

    //region General
    fun registerComponentBinder(binder: ComponentAdapterBinder<T>) {
        Timber.d("Registering Component Binder \"${binder}\" as Type ID ${binders.size}")
        binders.add(binder)
    }

    fun forceRefresh(onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        // The source is emptied first, and the rows with it; only strategy 1 refreshes through
        // fetchPrevious. The caller's onSuccess runs before successHandler.
        source.clear()
        notifyDataSetChanged()
        // Any strategy other than 1, including 3, refreshes forward.
        if (source.loadStrategy == 1) {
            source.fetchPrevious(
                handler,
                { onRefreshPreviousLoaded(onSuccess, it) },
                { onRefreshPreviousError(it) })
        } else {
            source.fetchNext(
                handler,
                { onRefreshNextLoaded(onSuccess, it) },
                { onRefreshNextError(it) })
        }
    }

    fun setPostFetchEventHandlers(successHandler: MNConsumer<Int>, errorHandler: MNConsumer<CommandError>) {
        this.successHandler = successHandler
        this.errorHandler = errorHandler
    }

    /**
     * Shifts past the leading non-data row: with that row present, position 3 maps to item 2.
     */
    fun getDataIndex(position: Int): Int = if (hasFirstNonDataItem) position - 1 else position

    private fun getFirstDataIndex(): Int = if (hasFirstNonDataItem) 1 else 0
    /**
     * With 5 items, the last data position is 5 when a leading row exists and 4 otherwise. An
     * empty source with no leading row gives -1, so isDataItem is false for every position.
     */
    private fun getLastDataIndex(): Int = if (hasFirstNonDataItem) source.count else source.count - 1
    fun isDataItem(position: Int): Boolean = (position >= getFirstDataIndex() && position <= getLastDataIndex())
    //endregion

    //region Component Management
    private fun createComponentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType here is a binder index that findBinderIndex produced.
        val component = binders[viewType].createComponent()
        component.createView(parent.inflater, parent)
        // Composite components set up their child components after their view exists and before
        // they are wrapped in a holder.
        if (component is BaseCompositeComponent<*, *>) component.onSetupComponents()
        return component.wrapInVH()
    }

    private fun bindComponent(
        holder: RecyclerView.ViewHolder,
        viewType: Int,
        item: T
    ) {
        val binder = binders[viewType]
        // The cast requires a holder made by createComponentViewHolder for a data row.
        val component = (holder as ComponentViewHolder<*>).component
        binder.populateComponent(component, item)
        component.renderAndPopulate()
    }

    /**
     * Yields -1 when no binder accepts the item. When several accept it, the earliest registered
     * binder wins.
     */
    private fun findBinderIndex(item: T): Int =
        binders.indexOfFirst { it.canBind(item) }
    //endregion

    //region Data Retrieval
    private fun onNextLoaded(itemCount: Int) {
        // The flag is cleared before the handler runs, because the default handler reloads the
        // list. A loader row rebound by that reload can then start the next fetch.
        isFetchingNext = false
        MNCallback.safeInvoke(successHandler, itemCount)
    }

    private fun onNextError(error: CommandError) {
        isFetchingNext = false
        MNCallback.safeInvoke(errorHandler, error)
    }

    private fun onPreviousLoaded(itemCount: Int) {
        isFetchingPrevious = false
        MNCallback.safeInvoke(successHandler, itemCount)
    }

    private fun onPreviousError(error: CommandError) {
        isFetchingPrevious = false
        MNCallback.safeInvoke(errorHandler, error)
    }

    /**
     * Refresh completions leave the isFetching flags untouched, since forceRefresh never sets
     * them.
     */
    private fun onRefreshPreviousLoaded(onSuccess: MNAction, itemCount: Int) {
        MNCallback.safeInvoke(onSuccess)
        MNCallback.safeInvoke(successHandler, itemCount)
    }

    private fun onRefreshPreviousError(error: CommandError) {
        MNCallback.safeInvoke(errorHandler, error)
    }

    private fun onRefreshNextLoaded(onSuccess: MNAction, itemCount: Int) {
        MNCallback.safeInvoke(onSuccess)
        MNCallback.safeInvoke(successHandler, itemCount)
    }

    private fun onRefreshNextError(error: CommandError) {
        MNCallback.safeInvoke(errorHandler, error)
    }
    //endregion

    //region Companion
    companion object {
        @JvmStatic
        fun <T> create(
            handler: SubscriptionHandler,
            source: IndexablePageableModel<T>,
            context: Context
        ): ComponentAdapter<T> {
            // Builds a default LoadingViewHolder, which becomes the shared spinner for loader
            // rows.
            val spinner = LoadingViewHolder(context).apply {
                setSpinnerColor(1)
                setSpinnerSize(32)
            }

            return create(handler, source, spinner)
        }

        @JvmStatic
        fun <T> create(
            handler: SubscriptionHandler,
            source: IndexablePageableModel<T>,
            spinnerView: RecyclerView.ViewHolder
        ): ComponentAdapter<T> =
            ComponentAdapter(handler, source, spinnerView)
    }
    //endregion

    //region Static Classes
    @Retention(AnnotationRetention.SOURCE)
    annotation class ViewTypes {
        /**
         * All values are negative, so they never clash with binder indices, which start at 0.
         */
        companion object {
            const val HEADER = -10
            const val LOADER_BACKWARD = -20
            const val LOADER_FORWARD = -30
            const val FOOTER = -40
        }
    }
    //endregion
}
