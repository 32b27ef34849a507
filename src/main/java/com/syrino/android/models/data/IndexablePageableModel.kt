package com.syrino.android.models.data

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.SubscriptionHandler

/**
 * A list that loads in pages and is read by index. loadStrategy 1 pages backwards, 2 forwards,
 * 3 both. A fetch answers the number of items it added.
 */
interface IndexablePageableModel<T> : Iterable<T> {
    val count: Int
    val hasNext: Boolean
    val hasPrevious: Boolean
    val loadStrategy: Int

    fun getItem(index: Int): T
    fun clear()
    fun fetchPrevious(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>)
    fun fetchNext(handler: SubscriptionHandler, onSuccess: MNConsumer<Int>, onError: MNConsumer<CommandError>)
}
