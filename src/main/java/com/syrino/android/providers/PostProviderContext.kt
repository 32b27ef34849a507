/*
 * Declares what a post-card screen offers its cards: refreshing one card or the whole list, a
 * handler for a dialog result keyed by request id, the detail background, and the comment and more
 * taps. As a SubscriptionHandler it also says whether answers are still wanted.
 */
package com.syrino.android.providers

import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.utils.SubscriptionHandler
import java.io.Serializable

/**
 * The screen that shows post cards, as the cards and their dialogs reach it.
 */
interface PostProviderContext : SubscriptionHandler {
    fun notifyItemChanged(postCard: PostCard)
    fun notifyDataSetChanged()
    fun registerFragmentResultHandler(requestId: String, callback: MNBiConsumer<String, Serializable?>)
    fun setDetailBackgroundImage(url: String)
    fun setDetailBackgroundColor(color: Int)
    fun getFeedContext(): Int
    fun onCommentButtonClicked(cardModel: PostCard)
    fun onMoreButtonClicked(cardModel: PostCard)
}
