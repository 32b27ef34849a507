/*
 * Robolectric tests of ComponentAdapter's row layout, paging and refresh, using in-memory fakes.
 * Pages is a pageable source that counts its fetch and clear calls and keeps the latest callbacks,
 * so a test can finish a fetch whenever it chooses. Binder accepts strings that start with its
 * prefix and writes "prefix:data" into a TextComponent, whose root view's tag is where the tests
 * read the output. Every adapter registers the "a" binder before the catch-all empty prefix, so
 * the tests can tell which accepting binder is used.
 */
package com.syrino.android.base

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.data.IndexablePageableModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.adapters.component.ComponentAdapter
import com.syrino.android.views.adapters.component.ComponentAdapter.ViewTypes
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.holders.ComponentViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComponentAdapterTest {
    /**
     * loadStrategy is passed straight through. In these tests, 3 gives loader rows at both ends, 2
     * a forward loader and a forward refresh, and 1 a backward refresh.
     */
    class Pages(override val loadStrategy: Int, var items: MutableList<String>) : IndexablePageableModel<String> {
        override var hasNext = true
        override var hasPrevious = true
        var nextCalls = 0
        var previousCalls = 0
        var clears = 0
        /**
         * These hold the callbacks of the most recent fetch, overwritten by each new one, so a
         * test can complete that fetch later.
         */
        var pendingSuccess: MNConsumer<Int>? = null
        var pendingError: MNConsumer<CommandError>? = null
        override val count get() = items.size
        override fun getItem(index: Int) = items[index]
        override fun iterator() = items.iterator()
        override fun clear() { clears++; items.clear() }
        override fun fetchPrevious(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
            previousCalls++; pendingSuccess = onSuccess; pendingError = onError
        }
        override fun fetchNext(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>) {
            nextCalls++; pendingSuccess = onSuccess; pendingError = onError
        }
    }

    class TextModel : ComponentModel<TextModel>() { var text = "" }

    class TextComponent : BaseComponent<TextComponent, TextModel>(TextModel()) {
        override fun getLayoutResource() = R.layout.component_composite
        override fun onInitializeLayout(view: View) {}
        override fun onRenderLayout() {}
        override fun onPopulateView() { rootView.tag = model.text }
    }

    class Binder(private val prefix: String) : ComponentAdapterBinder<String> {
        override fun canBind(data: String) = data.startsWith(prefix)
        override fun createComponent(): BaseComponent<*, *> = TextComponent()
        override fun populateComponent(component: BaseComponent<*, *>, data: String) {
            (component as TextComponent).model.text = "$prefix:$data"
            component.model.markDirty()
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(context)
    private val handler = SubscriptionHandler { true }
    /**
     * A bare holder around an empty View, handed to the adapter as its spinner.
     */
    private val spinner = object : RecyclerView.ViewHolder(View(context)) {}

    /**
     * The empty prefix accepts every string, so the second binder takes whatever the "a" binder
     * rejects.
     */
    private fun adapter(source: Pages) = ComponentAdapter.create(handler, source, spinner).apply {
        registerComponentBinder(Binder("a"))
        registerComponentBinder(Binder(""))
    }

    /**
     * Creates and binds a holder for the view type at that position, the way RecyclerView would.
     */
    private fun bind(adapter: ComponentAdapter<String>, position: Int): RecyclerView.ViewHolder {
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder
    }

    @Test
    fun loaderRowsFetchOnceAndDataRowsUseTheFirstBinderThatAccepts() {
        // With strategy 3 and two items, the four rows are: backward loader, apple, banana,
        // forward loader.
        val source = Pages(3, mutableListOf("apple", "banana"))
        val adapter = adapter(source)

        assertEquals(4, adapter.itemCount)
        assertEquals(ViewTypes.LOADER_BACKWARD, adapter.getItemViewType(0))
        // A data row's view type is the index of the binder that accepted it: apple goes to the
        // "a" binder (0) and banana to the catch-all (1).
        assertEquals(0, adapter.getItemViewType(1))
        assertEquals(1, adapter.getItemViewType(2))
        assertEquals(ViewTypes.LOADER_FORWARD, adapter.getItemViewType(3))

        // Binding a loader row starts a fetch; binding it again while that fetch is still pending
        // starts none.
        val backward = bind(adapter, 0); bind(adapter, 0)
        assertEquals(1, source.previousCalls)
        val forward = bind(adapter, 3); bind(adapter, 3)
        assertEquals(1, source.nextCalls)
        // The backward and forward loader rows do not get the same holder.
        assertNotSame(backward, forward)

        val row = bind(adapter, 2) as ComponentViewHolder<*>
        // The catch-all binder's prefix is empty, so banana is rendered as ":banana".
        assertEquals(":banana", row.itemView.tag)

        // Completing the pending fetch with 0 new items frees the forward loader, so binding it
        // again starts a second fetch.
        source.pendingSuccess!!.accept(0)
        bind(adapter, 3)
        assertEquals(2, source.nextCalls)
    }

    @Test
    fun headerAndFooterTakeTheEndsOnlyWhenNoPagesRemain() {
        // Strategy 2 adds no backward loader, so the header takes row 0 even though hasPrevious is
        // true; apple is row 1 and the forward loader row 2.
        val source = Pages(2, mutableListOf("apple"))
        val adapter = adapter(source)
        // The header and footer are themselves adapters over one-item sources.
        val header = adapter(Pages(0, mutableListOf("h")))
        adapter.header = header
        adapter.footer = adapter(Pages(0, mutableListOf("f")))

        assertEquals(ViewTypes.HEADER, adapter.getItemViewType(0))
        assertEquals(ViewTypes.LOADER_FORWARD, adapter.getItemViewType(2))
        // Once no next page remains, the footer takes the last row in place of the loader.
        // getDataIndex(2) still returns 2 − 1 = 1 for that footer row, one past the only item,
        // which is why ChatDecoration checks isDataItem first.
        source.hasNext = false
        assertEquals(ViewTypes.FOOTER, adapter.getItemViewType(2))
        assertEquals(1, adapter.getDataIndex(2))
    }

    @Test
    fun forceRefreshFollowsTheLoadStrategyAndErrorsReachTheHandler() {
        // With strategy 1, forceRefresh clears the source, reports one full data change and
        // fetches backward.
        val backward = Pages(1, mutableListOf("x"))
        var refreshed = 0
        var handled = -1
        var changed = 0
        adapter(backward).apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { changed++ } })
            // The first handler gets the count a fetch reports; the second gets its error.
            setPostFetchEventHandlers({ handled = it }, {})
            forceRefresh({ refreshed++ }, {})
        }
        assertEquals(1, backward.clears)
        assertEquals(1, changed)
        assertEquals(1, backward.previousCalls)
        // Completing the fetch with 5 runs forceRefresh's own success callback once and passes 5
        // to the post-fetch handler.
        backward.pendingSuccess!!.accept(5)
        assertEquals(1, refreshed)
        assertEquals(5, handled)

        // Strategy 2 refreshes forward through fetchNext, and a failed fetch reaches the
        // post-fetch error handler.
        val forward = Pages(2, mutableListOf())
        var error: CommandError? = null
        adapter(forward).apply {
            setPostFetchEventHandlers({}, { error = it })
            forceRefresh({}, {})
        }
        assertEquals(1, forward.nextCalls)
        forward.pendingError!!.accept(CommandError.badResponse())
        // The errors are compared by message, not by identity.
        assertEquals(CommandError.badResponse().message, error!!.message)
    }
}
