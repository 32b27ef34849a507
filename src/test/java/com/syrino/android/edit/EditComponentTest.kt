/*
 * Tests EditComponent's input masks, pattern matching and input limit by typing into its EditText
 * inside a plain AppCompatActivity. field builds the component and lets a test configure it before
 * its view exists. It then inflates the view into a fresh container and renders it. type appends
 * one character at a time, so each keystroke passes through the component's text handling
 * separately, as real typing would.
 */
package com.syrino.android.edit

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.generic.EditComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditComponentTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun field(model: EditModel, setup: EditComponent.() -> Unit = {}): EditComponent {
        AppUtil.attach(activity)
        val parent = FrameLayout(activity)
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(parent)
        // setup runs before createView, so flags such as keepMaskFormat are in place before the
        // view is built.
        val component = EditComponent(model).apply(setup)
        parent.addView(component.createView(LayoutInflater.from(activity), parent))
        component.renderAndPopulate()
        return component
    }

    private fun EditComponent.type(text: String) = text.forEach { inputEditText.text!!.append(it) }

    @Test
    fun typingIntoMaskedFieldStoresExtractedOrMaskedValue() {
        val phone = EditModel().setInputMask("+1 ([000]) [000]-[0000]")
        val phoneField = field(phone) { keepMaskFormat = false }
        // Nine digits fill every slot but the last: the text shows +1 (555) 123-456, and the mask
        // is incomplete.
        phoneField.type("555123456")
        assertEquals("+1 (555) 123-456", phoneField.inputEditText.text.toString())
        assertFalse(phoneField.isMaskComplete())
        phoneField.type("7")
        assertEquals("+1 (555) 123-4567", phoneField.inputEditText.text.toString())
        // With keepMaskFormat false, the model stores only the ten digits, without the mask's
        // literals.
        assertEquals("5551234567", phone.inputText)
        assertTrue(phoneField.isMaskComplete())

        val expiry = EditModel().setInputMask("[00]/[00]")
        val expiryField = field(expiry)
        // With keepMaskFormat left at its default, the stored value keeps the slash, and the x is
        // left out.
        expiryField.type("12x34")
        assertEquals("12/34", expiry.inputText)
    }

    @Test
    fun patternDecidesPatternMatch() {
        val component = field(EditModel().setPattern("[^@ ]+@[^@ ]+\\.[a-z]+"))
        component.type("ann@mail")
        // ann@mail has no dot and suffix yet, so the pattern does not match.
        assertFalse(component.isPatternMatch())
        component.type(".com ")
        assertTrue(component.isPatternMatch())
        // The model's text ends without the typed trailing space.
        assertEquals("ann@mail.com", component.inputText)
    }

    @Test
    fun limitCounterCountsDown() {
        val component = field(EditModel().setInputLimit(10).setShowInputLimit(true))
        component.type("abc")
        // The counter shows what remains: 10 minus 3 is 7.
        assertEquals("7", component.inputLimit.text.toString())
        component.type("defghijklm")
        assertEquals("0", component.inputLimit.text.toString())
        // Only the first ten of the thirteen typed characters are kept, and the counter stops at
        // 0.
        assertEquals("abcdefghij", component.inputText)
    }
}
