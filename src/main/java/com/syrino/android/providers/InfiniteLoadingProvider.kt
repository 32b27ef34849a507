package com.syrino.android.providers

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

/**
 * Loads a list one page after another as it scrolls; pages count from 1 and a page without items
 * ends the list.
 */
interface InfiniteLoadingProvider<Page> {
    fun loadPage(page: Int, onSuccess: MNConsumer<Page>, onError: MNConsumer<CommandError>)

    fun itemsOf(page: Page): List<Any>
}
