/*
 * A dropdown field built on view binding. A tap on the selection, while enabled and not suspended,
 * opens an AlertDialog listing the entries as renderer text; picking one stores it, redraws at
 * once and calls the selected-item listener. Rendering sets the header style and the enabled look,
 * and populating shows the header, the choice or hint, and the error text.
 */
package com.syrino.android.views.component.generic

import android.app.AlertDialog
import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentDropdownBinding
import com.syrino.android.extensions.invisible
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.DropdownModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.views.component.BaseComponent

/**
 * A header over the chosen entry (or the hint); a tap lists the entries in a dialog, and the one
 * chosen is shown and handed to the model's selected-item listener.
 */
class DropdownComponent<T>(model: DropdownModel<T>) :
    BaseComponent<DropdownComponent<*>, DropdownModel<T>>(model) {

    private lateinit var binding: ComponentDropdownBinding
    /**
     * Gives each entry its label in the dialog and in the selection. It is toString unless
     * replaced, and a new renderer shows after the next dirty render.
     */
    private var renderer: (T) -> String = { it.toString() }

    fun setCustomDataRenderer(renderer: (T) -> String) {
        this.renderer = renderer
    }

    override fun getLayoutResource(): Int = R.layout.component_dropdown

    override fun onInitializeLayout(view: View) {
        binding = ComponentDropdownBinding.bind(view)
        binding.dropdownIcon.setImageResource(android.R.drawable.arrow_down_float)
        binding.dropdownError.setTextColor(MNColor.error_red)
        binding.dropdownSelection.setOnClickListener {
            // Taps do nothing while disabled or while the model's events are suspended.
            if (model.isEnabled && !model.areEventsSuspended()) showChoices()
        }
    }

    override fun onRenderLayout() {
        val onboarding = model.style == DropdownModel.STYLE_ONBOARDING
        binding.dropdownHeader.setTextAppearance(
            if (onboarding) R.style.TextStyle6_Grey5_Regular else R.style.TextStyle6_Grey3_Regular)
        binding.dropdownSelection.isEnabled = model.isEnabled
        // A disabled selection is drawn at half opacity.
        binding.dropdownSelection.alpha = if (model.isEnabled) 1f else 0.5f
    }

    override fun onPopulateView() {
        binding.dropdownHeader.visible(model.headerText.isNotEmpty())
        binding.dropdownHeader.text = model.headerText

        val selected = model.selectedItem
        // Shows the renderer's text for a chosen entry and the hint otherwise, each with its own
        // grey.
        binding.dropdownHint.text = if (selected != null) renderer(selected) else model.hintText
        binding.dropdownHint.setTextAppearance(
            if (selected != null) R.style.TextStyle3_Grey1_Regular else R.style.TextStyle3_Grey5_Regular)

        if (model.hasErrorText()) {
            binding.dropdownError.text = model.errorText
            binding.dropdownError.visible()
        } else {
            binding.dropdownError.invisible()
        }
    }

    private fun showChoices() {
        // A copy, so the index the dialog returns picks the entry that was shown even if the
        // model's entries change meanwhile.
        val entries = model.entries.toList()
        AlertDialog.Builder(rootView.context)
            .setTitle(model.headerText)
            .setItems(entries.map(renderer).toTypedArray()) { _, which -> choose(entries[which]) }
            .show()
    }

    private fun choose(item: T) {
        // Marked dirty first, or renderAndPopulate would skip populating and the choice would not
        // show.
        model.setSelectedItem(item).markDirty()
        renderAndPopulate()
        MNCallback.safeInvoke(model.onSelectedItemListener, item)
    }
}
