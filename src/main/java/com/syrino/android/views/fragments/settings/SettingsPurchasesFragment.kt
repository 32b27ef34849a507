/*
 * Shows a RecyclerComponent that fills the body because matchParentHeight is set, in a vertical
 * LinearLayoutManager. Its SettingsPurchaseListItemAdapter takes rows from a
 * SettingsPurchaseProvider bound to this fragment. Apart from that list, the screen has only its
 * title.
 */
package com.syrino.android.views.fragments.settings

import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.providers.SettingsPurchaseProvider
import com.syrino.android.views.adapters.SettingsPurchaseListItemAdapter
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment

/** The signed-in user's purchases; a tap opens the plan info. */
class SettingsPurchasesFragment : FullComponentFragment() {
    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this).setTitle(R.string.settings_purchases_title)).attachToFragment(this)
        // context is non-null here because setup runs from onViewCreated, while the fragment is
        // attached.
        addBodyComponent(RecyclerComponent(RecyclerModel().apply { matchParentHeight = true })
            .setLayoutManager(LinearLayoutManager(context))
            .setAdapter(SettingsPurchaseListItemAdapter(SettingsPurchaseProvider(this))))
    }
}
