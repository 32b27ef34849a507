/*
 * Shows a spinner tinted with the model's only field, its colour. No views are bound and there is
 * no render step; the colour is applied on each populate by looking up the spinner.
 */
package com.syrino.android.views.component.generic

import android.view.View
import com.syrino.android.R
import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.SpinnerView

/**
 * A spinner centred in the space where content will come.
 */
class PlaceholderComponent(model: Model) : BaseComponent<PlaceholderComponent, PlaceholderComponent.Model>(model) {
    class Model(val spinnerColor: Int) : ComponentModel<Model>()

    override fun getLayoutResource() = R.layout.component_placeholder

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        find<SpinnerView>(R.id.placeholder_spinner).setColor(model.spinnerColor)
    }

    companion object {
        /**
         * Shorthand for a placeholder whose spinner colour is MNColor.white.
         */
        @JvmStatic
        fun whiteSpinnerPlaceholder() = PlaceholderComponent(Model(MNColor.white))
    }
}
