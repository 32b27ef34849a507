/*
 * Pages the user's spaces for an infinite list, turning the raw items of each page into SpaceInfo.
 */
package com.syrino.android.providers

import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler

/** The signed-in user's spaces, paged from the API; each page's items become SpaceInfo. */
class SettingsProductProvider(private val handler: SubscriptionHandler, private val perPage: Int = 20) :
    InfiniteLoadingProvider<ListData> {

    /**
     * The 1-based page and perPage (20 unless the constructor is given another) go unchanged to
     * the request, along with the owner's handler.
     */
    override fun loadPage(page: Int, onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getSpaces(handler, page, perPage, onSuccess, onError)

    /**
     * Each item is cast to SearchResultData, so an item of another type throws ClassCastException;
     * an empty page gives an empty list.
     */
    override fun itemsOf(page: ListData): List<Any> = page.items.map { (it as SearchResultData).toSpaceInfo() }
}
