/*
 * Sets up three parts in order: a settings row for the plan with a status badge, the billing
 * address composite in the body, and a save button in the footer. The form's completion callback
 * enables or disables that button. Both the form's submit action and the button call submit, which
 * validates and then saves through NetworkPresenter while the button shows busy. The plan, the
 * stored address and the country list come from HackUtil arguments set by create.
 */
package com.syrino.android.views.fragments.settings

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.composite.BillingAddressModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.SettingsPurchase
import com.syrino.android.models.json.data.finance.BillingAddressData
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.models.utils.MNColor
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.composite.BillingAddressComposite
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.component.settings.SettingsButtonComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.utils.DialogUtil

/**
 * A purchase's plan: its name and status, and the billing address form, prefilled with the stored
 * address and saved through the API when submitted (Done, or the save button once it is full).
 */
class PlanInfoFragment : FullComponentFragment() {
    /**
     * Read again on every access, and a new SettingsPurchase is returned when none was attached.
     */
    private val plan: SettingsPurchase get() = getArgumentSafe(ARG_PLAN, SettingsPurchase())
    private lateinit var form: BillingAddressComposite
    /**
     * Built with the fragment so the form's completion listener can reach its model before the
     * button is added to the footer.
     */
    private val saveButton = SettingsButtonComponent(SettingsButtonModel())

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this).setTitle(R.string.plan_info_title)).attachToFragment(this)
        addBodyComponent(SettingsButtonComponent(SettingsButtonModel().apply {
            avatars = plan.avatars
            label = plan.title
            labelMaxLines = 2
            // A past-due plan gets its own badge; otherwise a grey badge with white text shows the
            // plan-active string.
            badge = if (plan.isPastDue) BadgeModel.createSettingsPastDueBadge()
            else BadgeModel.createSimpleBadge(getString(R.string.plan_active), MNColor.grey_5, MNColor.white)
        }))

        val address: BillingAddressData = getArgumentSafe(ARG_ADDRESS, BillingAddressData())
        val model = BillingAddressModel()
            .setCountriesList(getArgumentSafe(ARG_COUNTRIES, emptyList<BillingCountryData>()))
            .setStyle(0)
            .setOnFormSubmitListener { submit() }
            .setOnFormCompletedListener { saveButton.model.markEnabled(it).markDirty() }
        // Copies the stored address field by field into the model's own billingAddress object.
        model.billingAddress.apply {
            addressLinePrimary = address.addressLinePrimary
            addressLineSecondary = address.addressLineSecondary
            city = address.city
            state = address.state
            zipCode = address.zipCode
            countryCode = address.countryCode
        }
        form = BillingAddressComposite(model)
        addBodyComponent(form)
        // The composite is added and its children set up, then the model is marked dirty and
        // rendered so the prefilled values show at once.
        form.onSetupComponents()
        model.markDirty()
        form.renderAndPopulate()

        saveButton.model.apply {
            label = getString(R.string.plan_save_billing_address)
            // The starting enabled state comes from the stored address; after that, the completion
            // listener keeps it in step with the form.
            markEnabled(address.isFull())
            setOnClickHandler { submit() }
        }
        addFooterComponent(saveButton)
    }

    private fun submit() {
        // Rendering right after validation shows its outcome whether or not it passed.
        val valid = form.performValidation()
        form.renderAndPopulate()
        if (!valid) {
            // On failure, focus moves to the first field with an error, if one is found, and
            // nothing is sent.
            form.getFirstErrorScrollTarget()?.requestFocus()
            return
        }
        // Busy during the request; both the success and the error callbacks return the button to
        // idle.
        saveButton.model.markBusy()
        // Sends the model's billingAddress object as the form last left it.
        NetworkPresenter.saveBillingAddress(this, form.model.billingAddress, {
            saveButton.model.markIdle()
            ToastUtil.showDefault(R.string.plan_billing_address_saved)
        }, {
            saveButton.model.markIdle()
            DialogUtil.showError(it)
        })
    }

    companion object {
        private const val ARG_PLAN = "plan"
        private const val ARG_ADDRESS = "address"
        private const val ARG_COUNTRIES = "countries"

        @JvmStatic
        fun create(plan: SettingsPurchase, address: BillingAddressData, countries: List<BillingCountryData>) =
            PlanInfoFragment().also {
                // Each value goes under its own key, and the getters above read it back through
                // the same constants.
                HackUtil.attachFragmentArg(it, ARG_PLAN, plan)
                HackUtil.attachFragmentArg(it, ARG_ADDRESS, address)
                HackUtil.attachFragmentArg(it, ARG_COUNTRIES, countries)
            }
    }
}
