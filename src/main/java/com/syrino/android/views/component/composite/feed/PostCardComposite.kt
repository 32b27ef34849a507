/*
 * Shows a post card: setCard stores the card and marks the model dirty, and the next render writes
 * creator, title and HTML body into the layout's text views.
 */
package com.syrino.android.views.component.composite.feed

import android.text.Html
import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.ui.CustomTextView

/**
 * A post's card: its creator, title and body.
 */
open class PostCardComposite<C : BaseComponent<*, *>, M : PostCardComposite.Model>(model: M) :
    BaseCompositeComponent<C, M>(model) {

    open class Model : ComponentModel<Model>() {
        /**
         * Starts as PostCard.create(), so the model holds a card before setCard is called.
         */
        var card: PostCard = PostCard.create()
            private set

        fun setCard(card: PostCard): Model {
            this.card = card
            // Returns the model so calls chain, as in PostCardComponentResolver.
            return markDirty()
        }
    }

    override fun getLayoutResource() = R.layout.component_post_card

    override fun onSetupComponents() {}

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        val post = model.card.card
        find<CustomTextView>(R.id.post_creator).text = getStringTemplate(R.string.by_template, post.creator.name)
        find<CustomTextView>(R.id.post_title).text = post.title
        // The HTML is parsed in legacy mode, and trim drops the whitespace around the parsed text.
        find<CustomTextView>(R.id.post_body).text = Html.fromHtml(post.htmlBody, Html.FROM_HTML_MODE_LEGACY).trim()
    }
}
