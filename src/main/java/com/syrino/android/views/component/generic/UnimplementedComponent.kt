/*
 * Fills a row with an empty layout and does nothing in any lifecycle step. The private constructor
 * leaves create as the only way to build one, each time with a fresh empty Model.
 */
package com.syrino.android.views.component.generic

import android.view.View
import com.syrino.android.R
import com.syrino.android.models.component.ComponentModel
import com.syrino.android.views.component.BaseComponent

/**
 * An empty row for an item that no component draws.
 */
class UnimplementedComponent private constructor() :
    BaseComponent<UnimplementedComponent, UnimplementedComponent.Model>(Model()) {
    class Model : ComponentModel<Model>()

    override fun getLayoutResource() = R.layout.component_unimplemented

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}

    override fun onPopulateView() {}

    companion object {
        @JvmStatic
        fun create() = UnimplementedComponent()
    }
}
