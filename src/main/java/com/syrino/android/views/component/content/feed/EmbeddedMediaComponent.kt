/*
 * Previews one attached asset: a thumbnail when it has a thumbnail URL, and a title showing the
 * URL for links and the file name otherwise. A close button, when the model wants one, reports
 * taps to the model.
 */
package com.syrino.android.views.component.content.feed

import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.feed.EmbeddedMediaModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncImageView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.IconView

/**
 * Previews an attachment: an image's picture, a file's name or a link's address.
 */
class EmbeddedMediaComponent(model: EmbeddedMediaModel) : BaseComponent<EmbeddedMediaComponent, EmbeddedMediaModel>(model) {
    override fun getLayoutResource() = R.layout.component_embedded_media

    override fun onInitializeLayout(view: View) {
        // Wired once; whether the button shows is set on each render.
        find<IconView>(R.id.media_close).setOnClickListener { model.signalOnCloseClick() }
    }

    override fun onRenderLayout() {
        find<IconView>(R.id.media_close).visible(model.hasCloseButton())
    }

    override fun onPopulateView() {
        val asset = model.asset
        find<AsyncImageView>(R.id.media_image).apply {
            // An empty thumbnail URL hides the image.
            visible(asset.thumbnailUrl.isNotEmpty())
            load(asset.thumbnailUrl)
        }
        // Only type "link" shows the URL.
        find<CustomTextView>(R.id.media_title).text = if (asset.type == "link") asset.url else asset.fileName
    }
}
