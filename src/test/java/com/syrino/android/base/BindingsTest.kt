/*
 * Robolectric tests of generated view bindings, inflated through a launched AppCompat activity's
 * inflater. The first test checks that each binding's fields point at the right views in its
 * layout, including one view nested in an included layout. The second checks that bind on a view
 * without a required id throws a NullPointerException whose message names that id.
 */
package com.syrino.android.base

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.databinding.ComponentComposerBarBinding
import com.syrino.android.databinding.ComponentContainerBinding
import com.syrino.android.databinding.ComponentCourseProgressCardBinding
import com.syrino.android.databinding.ComponentDropdownBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val inflater = LayoutInflater.from(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())

    @Test
    fun eachBindingFindsEveryViewOnItsLayout() {
        val container = ComponentContainerBinding.inflate(inflater)
        // The layout's root view carries the container id itself, so the root and the field are
        // the same object.
        assertSame(container.root, container.container)
        val composer = ComponentComposerBarBinding.inflate(inflater)
        // The included media layout sits directly inside the input field.
        assertSame(composer.inputMedia.root.parent, composer.inputField)
        val card = ComponentCourseProgressCardBinding.inflate(inflater)
        assertSame(card.root, card.courseProgressComponent)
        // The dropdown is inflated into a parent and attached to it, and its root is still the
        // container view.
        val dropdown = ComponentDropdownBinding.inflate(inflater, FrameLayout(inflater.context), true)
        assertSame(dropdown.root, dropdown.dropdownContainer)
    }

    @Test
    fun aMissingViewIsNamedInTheError() {
        val message = try {
            // A bare LinearLayout has none of the dropdown's ids, so bind throws. If it did not,
            // the empty string returned here would fail the assertion.
            ComponentDropdownBinding.bind(LinearLayout(inflater.context))
            ""
        } catch (e: NullPointerException) {
            e.message
        }
        assertEquals("Missing required view with ID: com.syrino.android:id/dropdown_error", message)
    }
}
