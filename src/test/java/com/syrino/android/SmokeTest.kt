package com.syrino.android

import android.app.Activity
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun runs() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals("Syrino", a.getString(R.string.app_name))
        val t = TextView(a)
        assertEquals(0, t.text.length)
    }
}
