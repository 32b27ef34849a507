/*
 * Holds the billing form's state for its composite. The field setters write into one address
 * object, and setCountriesList replaces the country list as a whole. The composite reports back
 * through signalFormSubmit and signalFormCompleted, which pass the stored listener to
 * MNCallback.safeInvoke. None of the field setters calls markDirty.
 */
package com.syrino.android.models.component.composite;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.json.data.finance.BillingAddressData;
import com.syrino.android.models.json.data.finance.BillingCountryData;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a BillingAddressComposite: the address being typed, the countries to choose from,
 * the style (1 for the onboarding look), and the listeners told when the form is submitted and
 * when its completeness changes. The setters return the model.
 */
public class BillingAddressModel extends ComponentModel<BillingAddressModel> {
    /**
     * Both fields are final and never replaced, so getBillingAddress and getCountriesList return
     * the same instances for the model's whole life, and edits made through the setters show in
     * them.
     */
    private final BillingAddressData billingAddress = new BillingAddressData();
    private final List<BillingCountryData> countriesList = new ArrayList<>();
    private int style;
    private MNAction onFormSubmitListener;
    private MNConsumer<Boolean> onFormCompletedListener;

    public BillingAddressData getBillingAddress() { return billingAddress; }

    public List<BillingCountryData> getCountriesList() { return countriesList; }
    /**
     * The model copies the given items into its own list instead of keeping the caller's list, so
     * later changes to the argument do not reach the model. An empty argument leaves the list
     * empty.
     */
    public BillingAddressModel setCountriesList(List<BillingCountryData> countries) {
        countriesList.clear();
        countriesList.addAll(countries);
        return this;
    }

    public int getStyle() { return style; }
    public BillingAddressModel setStyle(int style) { this.style = style; return this; }

    public BillingAddressModel setAddressLine1(String text) { billingAddress.setAddressLinePrimary(text); return this; }
    public BillingAddressModel setAddressLine2(String text) { billingAddress.setAddressLineSecondary(text); return this; }
    public BillingAddressModel setCity(String text) { billingAddress.setCity(text); return this; }
    public BillingAddressModel setState(String text) { billingAddress.setState(text); return this; }
    public BillingAddressModel setZipCode(String text) { billingAddress.setZipCode(text); return this; }
    /**
     * Only the country's code is kept, not the country object, and a null country throws here.
     */
    public BillingAddressModel setCountry(BillingCountryData country) { billingAddress.setCountryCode(country.getCountryCode()); return this; }

    public BillingAddressModel clearAll() {
        // The chained calls all act on this model, so each one empties one field. The country code
        // is emptied directly because setCountry takes a country object, not a string.
        setAddressLine1("").setAddressLine2("").setCity("").setState("").setZipCode("");
        billingAddress.setCountryCode("");
        return this;
    }

    public BillingAddressModel setOnFormSubmitListener(MNAction listener) { onFormSubmitListener = listener; return this; }
    public void signalFormSubmit() { MNCallback.safeInvoke(onFormSubmitListener); }

    public BillingAddressModel setOnFormCompletedListener(MNConsumer<Boolean> listener) { onFormCompletedListener = listener; return this; }
    public void signalFormCompleted(boolean completed) { MNCallback.safeInvoke(onFormCompletedListener, completed); }
}
