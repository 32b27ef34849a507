/*
 * Lists SettingsPurchase entries as settings buttons with up to two title lines and an optional
 * past-due badge; tapping a row opens its plan information. Construction registers one delegate on
 * bodyManager, and it claims every item. Binding writes avatars, title, badge and a click handler
 * into the holder's own SettingsButtonModel, then renders it. A tap marks that model busy and
 * calls PaymentController.launchPlanInfo with the item's bundleId. The callback handed to that
 * call marks the same model idle again.
 */
package com.syrino.android.views.adapters

import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.R
import com.syrino.android.extensions.inflate
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.SettingsPurchase
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.PaymentController
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.providers.InfiniteLoadingProvider
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.holders.MNViewHolder

class SettingsPurchaseListItemAdapter(
    infiniteLoadingProvider: InfiniteLoadingProvider<ArrayList<SettingsPurchase>>
) : MNAdapter<SettingsPurchase, ArrayList<SettingsPurchase>>(infiniteLoadingProvider) {
    //region Initialization
    init {
        // Registered in init so the delegate exists before the first row is created; it is the
        // only delegate this adapter adds.
        bodyManager.addDelegate(SettingsPurchaseItemDelegate())
    }
    //endregion

    //region Settings Purchase Recycler Delegate
    private class SettingsPurchaseItemDelegate
        : AbsListItemAdapterDelegate<SettingsPurchase, SettingsPurchase, MNViewHolder>() {

        override fun isForViewType(item: SettingsPurchase, items: MutableList<SettingsPurchase>, position: Int): Boolean =
            isForPurchase(item, items, position)

        override fun onBindViewHolder(item: SettingsPurchase, holder: MNViewHolder, payloads: MutableList<Any>) =
            bindPurchase(item, holder as SettingsPurchaseViewHolder, payloads)

        override fun onCreateViewHolder(parent: ViewGroup): MNViewHolder =
            createViewHolder(parent)

        private fun createViewHolder(parent: ViewGroup): SettingsPurchaseViewHolder =
            SettingsPurchaseViewHolder(parent.inflate(R.layout.component_settings_button))

        // Every field set here must be set on each bind, because the model belongs to a recycled
        // holder and keeps whatever the previous item left in it.
        private fun bindPurchase(item: SettingsPurchase, holder: SettingsPurchaseViewHolder, payloads: MutableList<Any>) {
            holder.component.getModel().apply {
                avatars = item.avatars
                label = item.title
                // Lets a long purchase title wrap onto a second line instead of being cut at one.
                labelMaxLines = 2
                // The else branch matters: without clearBadge, a row recycled from a past-due
                // purchase would keep showing the past-due badge for a current one.
                if (item.isPastDue) {
                    this.badge = BadgeModel.createSettingsPastDueBadge()
                } else {
                    this.clearBadge()
                }
                markDirty()
                // A new handler is assigned on every bind, capturing this holder and item, so a
                // recycled row opens the purchase it now shows rather than the earlier one.
                onClickHandler = MNConsumer { onPurchaseClicked(holder, item, it) }
            }
            holder.component.renderAndPopulate()
        }

        // Busy is set before the launch, and the row only returns to idle through the callback
        // passed as launchPlanInfo's second argument.
        private fun onPurchaseClicked(holder: SettingsPurchaseViewHolder, item: SettingsPurchase, model: SettingsButtonModel) {
            holder.component.getModel().markBusy()
            PaymentController.launchPlanInfo(item.bundleId, { resetBusy(holder) })
        }

        // Called back from PaymentController.launchPlanInfo; it clears the busy state that
        // onPurchaseClicked set on the same holder's model.
        private fun resetBusy(holder: SettingsPurchaseViewHolder) {
            holder.component.getModel().markIdle()
        }

        // Always true, so every SettingsPurchase is drawn by this delegate.
        @Suppress("UNUSED_PARAMETER")
        private fun isForPurchase(item: SettingsPurchase, items: List<SettingsPurchase>, position: Int): Boolean = true
        //endregion

        //region View Holder
        private class SettingsPurchaseViewHolder(itemView: View)
            : MNViewHolder(itemView) {
            //region Properties
            val component = SettingsButtonComponent(SettingsButtonModel()).apply {
                attachRootView(itemView)
            }
            //endregion
        }
        //endregion
    }
    //endregion
}
