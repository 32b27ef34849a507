/*
 * Shows a list of SpaceInfo items as settings buttons, fed by an InfiniteLoadingProvider of
 * ListData that is handed to MNAdapter. One delegate is registered on bodyManager at construction,
 * and it accepts every item. It inflates the settings-button layout for each row. On bind it
 * copies the item's avatar URL and title into that holder's component model and renders it. Each
 * holder owns one component built around its own model, so binding changes that model in place
 * rather than replacing it.
 */
package com.syrino.android.views.adapters

import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.holders.MNViewHolder

class SettingsProductListItemAdapter(
    infiniteLoadingProvider: InfiniteLoadingProvider<ListData>
) : MNAdapter<SpaceInfo, ListData>(infiniteLoadingProvider) {
    //region Initialization
    init {
        // Registered in init so the delegate is present before any row is created; it is the only
        // delegate this adapter adds.
        bodyManager.addDelegate(SettingsProductItemDelegate())
    }
    //endregion

    //region Settings Product Recycler Delegate
    private class SettingsProductItemDelegate
        : AbsListItemAdapterDelegate<SpaceInfo, SpaceInfo, MNViewHolder>() {

        override fun isForViewType(item: SpaceInfo, items: MutableList<SpaceInfo>, position: Int): Boolean =
            isForSpaceInfo(item, items, position)

        override fun onBindViewHolder(item: SpaceInfo, holder: MNViewHolder, payloads: MutableList<Any>) =
            bindSpaceInfo(item, holder as SettingsProductViewHolder, payloads)

        override fun onCreateViewHolder(parent: ViewGroup): MNViewHolder =
            createViewHolder(parent)

        private fun createViewHolder(parent: ViewGroup): SettingsProductViewHolder =
            SettingsProductViewHolder(parent.inflate(R.layout.component_settings_button))

        // Overwrites only the fields this row shows on a model reused from earlier binds. Payloads
        // are ignored, so a partial update still re-renders the whole row.
        private fun bindSpaceInfo(item: SpaceInfo, holder: SettingsProductViewHolder, payloads: MutableList<Any>) {
            holder.component.getModel().apply {
                // A fresh one-element list is built on every bind, so avatars from a previously
                // bound item do not carry over.
                avatars = arrayListOf(AvatarItem(item.avatarUrl))
                label = item.spaceTitle
                markDirty()
            }
            holder.component.renderAndPopulate()
        }

        // Always true, so every SpaceInfo in the list is drawn by this delegate.
        @Suppress("UNUSED_PARAMETER")
        private fun isForSpaceInfo(item: SpaceInfo, items: List<SpaceInfo>, position: Int): Boolean = true
        //endregion

        //region View Holder
        private class SettingsProductViewHolder(itemView: View)
            : MNViewHolder(itemView) {
            //region Properties
            val component = SettingsButtonComponent(SettingsButtonModel()).apply {
                // The component is attached to the inflated view once, when the holder is built,
                // so later binds only touch its model.
                attachRootView(itemView)
            }
            //endregion
        }
        //endregion
    }
    //endregion
}
