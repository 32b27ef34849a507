/*
 * Binds an AvatarHeaderModel to a title and an image view. The title view is kept from layout
 * setup, while the image view is looked up again on each populate.
 */
package com.syrino.android.views.component.headers

import android.view.View
import com.syrino.android.R
import com.syrino.android.models.component.headers.AvatarHeaderModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncImageView
import com.syrino.android.views.ui.CustomTextView

/**
 * A large avatar over a title.
 */
class AvatarHeaderComponent(model: AvatarHeaderModel) : BaseComponent<AvatarHeaderComponent, AvatarHeaderModel>(model) {
    private lateinit var title: CustomTextView

    override fun getLayoutResource() = R.layout.component_avatar_header

    override fun onInitializeLayout(view: View) {
        title = find(R.id.avatar_header_title)
    }

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        title.text = model.title
        // A null avatarUrl is loaded as an empty string rather than passed as null.
        find<AsyncImageView>(R.id.avatar_header_image).load(model.avatarUrl.orEmpty())
    }
}
