/*
 * Chains three fetches, purchase, then billing address, then billing countries, and shows the plan
 * info screen with all three.
 */
package com.syrino.android.presenters

import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.fragments.settings.PlanInfoFragment
import com.syrino.android.views.utils.DialogUtil

/** Opens the payment screens. */
object PaymentController {
    @JvmStatic
    fun launchPlanInfo(bundleId: Long, onComplete: MNAction) {
        // Shared by all three steps: the first failure shows an error dialog, ends the chain and
        // still calls onComplete, so onComplete runs once either way.
        val onError = MNConsumer<CommandError> {
            DialogUtil.showError(it)
            onComplete.run()
        }
        // No handler is passed, so each answer arrives whatever screen is up.
        NetworkPresenter.getPurchase(null, bundleId, { plan ->
            NetworkPresenter.getBillingAddress(null, { address ->
                NetworkPresenter.getBillingCountries(null, { countries ->
                    PlanInfoFragment.create(plan, address, countries.items.map { it as BillingCountryData }).show()
                    onComplete.run()
                }, onError)
            }, onError)
        }, onError)
    }
}
