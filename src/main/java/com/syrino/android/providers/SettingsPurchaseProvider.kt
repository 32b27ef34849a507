/*
 * Pages the user's purchases for an infinite list; loadPage already converts each page, so itemsOf
 * has nothing left to do.
 */
package com.syrino.android.providers

import com.syrino.android.models.data.SettingsPurchase
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler

/** The signed-in user's purchases, paged from the API. */
class SettingsPurchaseProvider(private val handler: SubscriptionHandler, private val perPage: Int = 20) :
    InfiniteLoadingProvider<ArrayList<SettingsPurchase>> {

    /**
     * The success callback is wrapped: every item is cast to SettingsPurchase (another type
     * throws) and copied into a new ArrayList, while errors go straight to onError.
     */
    override fun loadPage(page: Int, onSuccess: MNConsumer<ArrayList<SettingsPurchase>>, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getPurchases(handler, page, perPage,
            { list -> onSuccess.accept(ArrayList(list.items.map { it as SettingsPurchase })) }, onError)

    override fun itemsOf(page: ArrayList<SettingsPurchase>): List<Any> = page
}
