/*
 * Shows a RecyclerComponent that fills the body because matchParentHeight is set, laid out as a
 * vertical list by a LinearLayoutManager. Its SettingsProductListItemAdapter draws rows from a
 * SettingsProductProvider bound to this fragment. The title is the only other component.
 */
package com.syrino.android.views.fragments.settings

import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.providers.SettingsProductProvider
import com.syrino.android.views.adapters.SettingsProductListItemAdapter
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment

/** The signed-in user's spaces, each with its avatar and title. */
class SettingsProductsFragment : FullComponentFragment() {
    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this).setTitle(R.string.settings_products_title)).attachToFragment(this)
        // context is non-null here because setup runs from onViewCreated, while the fragment is
        // attached.
        addBodyComponent(RecyclerComponent(RecyclerModel().apply { matchParentHeight = true })
            .setLayoutManager(LinearLayoutManager(context))
            .setAdapter(SettingsProductListItemAdapter(SettingsProductProvider(this))))
    }
}
