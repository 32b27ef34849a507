/*
 * Builds a BillingAddressComposite from a model with two countries inside a plain
 * AppCompatActivity. It checks validation, form-completion signals, submit on the IME done action
 * and read-only mode. Components are reached by index: 0 to 4 are EditComponents, and 5 is the
 * country dropdown. The listeners record every completion value in signals and count submits. A
 * country is chosen through the AlertDialog the dropdown opens.
 */
package com.syrino.android.edit

import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.R
import com.syrino.android.models.component.composite.BillingAddressModel
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.composite.BillingAddressComposite
import com.syrino.android.views.component.generic.DropdownComponent
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.ui.CustomTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BillingAddressCompositeTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Each value the completion listener reports, in order. Comparing the whole list shows that
     * one change of state gives exactly one signal.
     */
    private val signals = mutableListOf<Boolean>()
    private var submits = 0
    private val model = BillingAddressModel()
        .setCountriesList(listOf(BillingCountryData("US", "United States"), BillingCountryData("CA", "Canada")))
        .setOnFormCompletedListener { signals += it }
        .setOnFormSubmitListener { submits++ }
    /**
     * Order matters: the activity is attached to AppUtil, and a container is added to the content
     * view. The composite's view is then inflated into that container, and only then are
     * components set up and rendered.
     */
    private val composite = BillingAddressComposite(model).also {
        AppUtil.attach(activity)
        val parent = FrameLayout(activity)
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(parent)
        parent.addView(it.createView(LayoutInflater.from(activity), parent))
        it.onSetupComponents()
        it.renderAndPopulate()
    }

    private fun field(index: Int) = composite.components[index] as EditComponent
    /**
     * A getter, so it reads components again on each use.
     */
    private val dropdown get() = composite.components[5] as DropdownComponent<*>

    private fun chooseCountry(index: Int) {
        dropdown.find<FrameLayout>(R.id.dropdown_selection).performClick()
        // Index 1 of the dialog's items is Canada, the second country in the model's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    @Test
    fun validationMarksBlankRequiredFieldsAndFirstTarget() {
        field(0).inputEditText.setText("1 Main St")
        // With only the first line set, validation fails. Errors go to city (2), zip (4) and
        // country, and fields 0, 1 and 3 carry none.
        assertFalse(composite.performValidation())
        listOf(0, 1, 3).forEach { assertFalse(field(it).model.hasErrorText) }
        assertEquals(activity.getString(R.string.error_address_city_blank), field(2).model.errorText)
        assertEquals(activity.getString(R.string.error_address_zip_blank), field(4).model.errorText)
        assertEquals(activity.getString(R.string.error_address_country_blank), dropdown.model.errorText)
        // The scroll target is field 2, the lowest-index component with an error.
        assertSame(field(2), composite.getFirstErrorScrollTarget())

        field(2).inputEditText.setText("Springfield")
        field(4).inputEditText.setText("12345")
        chooseCountry(1)
        // Once city, zip and country are filled, validation passes and no scroll target remains.
        assertEquals(true, composite.performValidation())
        assertNull(composite.getFirstErrorScrollTarget())
    }

    @Test
    fun completingThenBlankingSignalsOnceEach() {
        field(0).inputEditText.setText("1 Main St")
        field(2).inputEditText.setText("Springfield")
        field(4).inputEditText.setText("12345")
        chooseCountry(1)
        // The dropdown shows the country's name, while the model stores its code.
        assertEquals("Canada", dropdown.find<CustomTextView>(R.id.dropdown_hint).text.toString())
        assertEquals("CA", model.billingAddress.countryCode)
        field(1).inputEditText.setText("Suite 2")
        // Setting the optional second line on a complete form adds no second true signal.
        assertEquals(listOf(true), signals)
        field(2).inputEditText.setText(" ")
        field(4).inputEditText.setText("")
        // After the city becomes a single space and the zip is emptied, exactly one false has been
        // recorded.
        assertEquals(listOf(true, false), signals)
    }

    @Test
    fun doneSubmits() {
        // The done action on the zip field submits once, even though the form is empty.
        field(4).inputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(1, submits)
    }

    @Test
    fun readOnlyDisablesEveryField() {
        // setReadOnlyMode returns the composite, so the chained render applies read-only at once.
        composite.setReadOnlyMode(true).renderAndPopulate()
        (0..4).forEach { assertFalse(field(it).inputEditText.isFocusable) }
        dropdown.find<FrameLayout>(R.id.dropdown_selection).performClick()
        // In read-only mode, clicking the dropdown opens no country dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
