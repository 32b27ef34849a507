/*
 * Builds a billing-address form from five text fields and a country dropdown, and copies user
 * input into the BillingAddressModel through per-field setters. onRenderLayout wires each field's
 * style, focus order and handlers, and onPopulateView fills the fields from model.billingAddress.
 * Every edit and every country pick runs updateFormCompleted, which signals the model only when
 * the address flips between full and not full. Callers use performValidation to flag blank
 * required fields, getFirstErrorScrollTarget to find where to scroll, and the chaining setters to
 * focus, lock or clear the form.
 */
package com.syrino.android.views.component.composite

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.setAll
import com.syrino.android.models.component.composite.BillingAddressModel
import com.syrino.android.models.component.generic.DropdownModel
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.callbacks.MNTriResponder
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.component.generic.DropdownComponent
import com.syrino.android.views.component.generic.EditComponent

class BillingAddressComposite(
    model: BillingAddressModel
) : BaseCompositeComponent<BillingAddressComposite, BillingAddressModel>(model) {

    companion object {
        /**
         * Input cap applied to every text field through setupEditComponent.
         */
        private const val MAX_FIELD_LENGTH = 100
    }

    /**
     * Last completeness value sent to the model. It lets updateFormCompleted signal only on a
     * change rather than on every keystroke.
     */
    private var formCompleted = false

    private val addressLine1Field = EditComponent(EditModel())
    private val addressLine2Field = EditComponent(EditModel())
    private val cityField = EditComponent(EditModel())
    private val stateField = EditComponent(EditModel())
    private val zipField = EditComponent(EditModel())
    private val countryDropdown = DropdownComponent<BillingCountryData>(DropdownModel())

    private val addressModel: BillingAddressModel
        get() = model

    /**
     * Adds the six child components so the composite manages them.
     */
    override fun onSetupComponents() {
        addComponent(addressLine1Field)
        addComponent(addressLine2Field)
        addComponent(cityField)
        addComponent(stateField)
        addComponent(zipField)
        addComponent(countryDropdown)
    }

    override fun onRenderLayout() {
        this.setupEditComponent(addressLine1Field, EditComponent.InputStyle.CAP_WORDS, addressLine2Field) { addressModel.setAddressLine1(it) }
        addressLine1Field.model.apply {
            setTitleText(R.string.address_line_1)
            setHintText(R.string.address_line_1_hint)
        }

        this.setupEditComponent(addressLine2Field, EditComponent.InputStyle.CAP_WORDS, cityField) { addressModel.setAddressLine2(it) }
        addressLine2Field.model.apply {
            setTitleText(R.string.address_line_2)
            setHintText(R.string.address_line_2_hint)
        }

        this.setupEditComponent(cityField, EditComponent.InputStyle.CAP_WORDS, stateField) { addressModel.setCity(it) }
        cityField.model.apply {
            setTitleText(R.string.address_city)
            setHintText(R.string.address_city_hint)
        }

        this.setupEditComponent(stateField, EditComponent.InputStyle.CAP_WORDS, zipField) { addressModel.setState(it) }
        stateField.model.apply {
            setTitleText(R.string.address_state)
            setHintText(R.string.address_state_hint)
        }

        this.setupEditComponent(zipField, EditComponent.InputStyle.CAP_WORDS, countryDropdown) { addressModel.setZipCode(it) }
        zipField.model.apply {
            setTitleText(R.string.address_zip)
            setHintText(R.string.address_zip_hint)
        }

        countryDropdown.model.apply {
            setHeaderText(getString(R.string.address_country))
            setHintText(getString(R.string.address_country_hint))
            setStyle(model.style)

            entries.setAll(addressModel.countriesList)

            // A country pick does not pass through handleTextChange, so completeness is recomputed
            // here as well.
            setOnSelectedItemListener {
                addressModel.setCountry(it)
                updateFormCompleted()
            }
        }

        // The dropdown shows each country by its countryName.
        countryDropdown.setCustomDataRenderer { it.countryName }
    }

    override fun onPopulateView() {
        addressLine1Field.model.setInputText(model.billingAddress.addressLinePrimary)
        addressLine2Field.model.setInputText(model.billingAddress.addressLineSecondary)
        cityField.model.setInputText(model.billingAddress.city)
        stateField.model.setInputText(model.billingAddress.state)
        zipField.model.setInputText(model.billingAddress.zipCode)

        // Selects the list entry whose countryCode matches the stored address, so the code, not
        // the name, is the key.
        countryDropdown.model.setSelectedItemConditional { it.countryCode == model.billingAddress.countryCode }
    }

    /**
     * Returns this so calls can be chained, as with setReadOnlyMode and clearFields.
     */
    fun setFocus(): BillingAddressComposite {
        addressLine1Field.requestFocus()

        return this
    }

    fun setReadOnlyMode(readOnly: Boolean): BillingAddressComposite {
        // Each model is marked dirty so the new enabled state is rendered.
        addressLine1Field.model.markEnabled(!readOnly).markDirty()
        addressLine2Field.model.markEnabled(!readOnly).markDirty()
        cityField.model.markEnabled(!readOnly).markDirty()
        stateField.model.markEnabled(!readOnly).markDirty()
        zipField.model.markEnabled(!readOnly).markDirty()
        countryDropdown.model.markEnabled(!readOnly).markDirty()

        return this
    }

    fun clearFields(): BillingAddressComposite {
        // The backing model is cleared first, then each field's text and error, so the screen
        // matches the model.
        model.clearAll()

        addressLine1Field.model.clearInputText().clearErrorText().markDirty()
        addressLine2Field.model.clearInputText().clearErrorText().markDirty()
        cityField.model.clearInputText().clearErrorText().markDirty()
        stateField.model.clearInputText().clearErrorText().markDirty()
        zipField.model.clearInputText().clearErrorText().markDirty()
        countryDropdown.model.clearSelectedItem().clearErrorText().markDirty()

        return this
    }

    fun performValidation(): Boolean {
        var pass = true

        // Errors from an earlier run are cleared first, so only the fields failing now are
        // flagged.
        addressLine1Field.model.clearErrorText().markDirty()
        addressLine2Field.model.clearErrorText().markDirty()
        cityField.model.clearErrorText().markDirty()
        stateField.model.clearErrorText().markDirty()
        zipField.model.clearErrorText().markDirty()
        countryDropdown.model.clearErrorText().markDirty()

        val billingAddress = model.billingAddress

        if (billingAddress.addressLinePrimary.isBlank()) {
            pass = false
            addressLine1Field.model.apply() {
                setErrorText(getString(R.string.error_address_line1_blank))
                markDirty()
            }
        }

        if (billingAddress.city.isBlank()) {
            pass = false
            cityField.model.apply {
                setErrorText(getString(R.string.error_address_city_blank))
                markDirty()
            }
        }

        if (billingAddress.zipCode.isBlank()) {
            pass = false
            zipField.model.apply {
                setErrorText(getString(R.string.error_address_zip_blank))
                markDirty()
            }
        }

        if (billingAddress.countryCode.isBlank()) {
            pass = false
            countryDropdown.model.apply {
                setErrorText(getString(R.string.error_address_country_blank))
                markDirty()
            }
        }

        return pass
    }

    fun getFirstErrorScrollTarget(): BaseComponent<*, *>? {
        if (addressLine1Field.model.hasErrorText) {
            return addressLine1Field
        }

        if (cityField.model.hasErrorText) {
            return cityField
        }

        if (stateField.model.hasErrorText) {
            return stateField
        }

        if (zipField.model.hasErrorText) {
            return zipField
        }

        if (countryDropdown.model.hasErrorText()) {
            return countryDropdown
        }

        return null
    }

    /**
     * Auto-trim is on. The onboarding look takes the small onboarding field, any other the small
     * fixed field. A null nextComponent gives Done, which submits the form; otherwise Next moves
     * focus.
     */
    private fun setupEditComponent(component: EditComponent, inputType: Int, nextComponent: BaseComponent<*, *>?, textChangeHandler: MNConsumer<String>) {
        component.apply {
            autoTrim = true
            inputStyle = inputType
            style = if (addressModel.style == DropdownModel.STYLE_ONBOARDING) EditComponent.Style.ONBOARDING_FIXED_FIELD_SMALL
                    else EditComponent.Style.FIXED_FIELD_SMALL
            imeOptions = if (nextComponent == null ) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
            // Both handlers close over this field's nextComponent and setter, so one shared
            // handler method serves all five fields.
            editorActionHandler = MNTriResponder { editComponent, actionId, event ->
                handleEditorAction(nextComponent, editComponent, actionId, event)
            }
            this.textChangeHandler = MNBiConsumer { editComponent, text ->
                handleTextChange(component, textChangeHandler, editComponent, text)
            }
            model.setInputLimit(MAX_FIELD_LENGTH)
        }
    }

    /**
     * Returns true to mark Next and Done as handled; any other action returns false and is left to
     * default handling. Next with a null nextComponent moves nothing but still counts as handled.
     */
    private fun handleEditorAction(nextComponent: BaseComponent<*, *>?, editComponent: EditComponent, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                nextComponent?.requestFocus()
                true
            }
            EditorInfo.IME_ACTION_DONE -> {
                AppUtil.hideKeyboard()

                // There's no next field to navigate to, so simply signal that we want to
                // submit this form
                addressModel.signalFormSubmit()
                true
            }
            else -> false
        }
    }

    private fun handleTextChange(component: EditComponent, textChangeHandler: MNConsumer<String>, editComponent: EditComponent, text: String) {
        // The error is cleared once the user types non-blank text; typing only spaces leaves it
        // shown.
        if (text.isNotBlank() && component.model.hasErrorText) {
            component.model.apply {
                // The error is removed by setting an empty string, and markDirty makes the field
                // redraw.
                setErrorText("")
                markDirty()
            }
        }

        // The setter runs before updateFormCompleted, so the check sees any change the setter
        // makes to the address.
        textChangeHandler.accept(text)

        this.updateFormCompleted()
    }

    private fun updateFormCompleted() {
        // Example: formCompleted is false, and typing the last required value makes isFull true,
        // so true is signalled once. More typing while the address stays full signals nothing, and
        // emptying a field signals false.
        val addressFilled = addressModel.billingAddress.isFull()

        // Signal only when the completeness of the address changes
        if (!addressFilled && formCompleted) {
            formCompleted = false
            addressModel.signalFormCompleted(formCompleted)
        } else if (addressFilled && !formCompleted) {
            formCompleted = true
            addressModel.signalFormCompleted(formCompleted)
        }
    }
}
