package com.syrino.android.views.component.composite.feed

import com.syrino.android.models.data.cards.PostCard

/**
 * The card composite for a post card, and the card's data put into one.
 */
object PostCardComponentResolver {
    @JvmStatic
    fun createFromCardModel(card: PostCard): PostCardComposite<*, *> =
        PostCardComposite<PostCardComposite<*, *>, PostCardComposite.Model>(PostCardComposite.Model().setCard(card))

    @JvmStatic
    fun attachCardModel(composite: PostCardComposite<*, *>, card: PostCard) {
        composite.model.setCard(card)
    }
}
