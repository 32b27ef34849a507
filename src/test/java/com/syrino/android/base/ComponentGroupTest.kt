/*
 * Robolectric tests of ComponentGroup, using ComponentAdapterTest's TextComponent as members. The
 * first test checks that + and - build new groups and leave the receiver as it was, while +=, -=
 * and addComponent change the group in place. The second checks that margins set with the with-
 * methods carry into a group made by +, and that applying them changes only the margins that were
 * set.
 */
package com.syrino.android.base

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syrino.android.views.component.ComponentGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComponentGroupTest {
    @Test
    fun plusAndMinusLeaveTheReceiverAloneWhileAssignmentsChangeIt() {
        val a = ComponentAdapterTest.TextComponent()
        val b = ComponentAdapterTest.TextComponent()
        val group = ComponentGroup()
        group += a

        val more = group + b
        assertEquals(1, group.size())
        assertEquals(listOf(a, b), more.toList())

        val less = more - a
        assertTrue(more.containsComponent(a))
        assertEquals(listOf(b), less.toList())

        group.addComponent(b, 0)
        // Index 0 puts b first and -1 appends it at the end, so the group becomes b, a, b.
        group.addComponent(b, -1)
        assertEquals(listOf(b, a, b), group.toList())
        // -= removes one b, the first one, leaving a, b.
        group -= b
        assertEquals(listOf(a, b), group.toList())
        assertFalse(group.isEmpty())
    }

    @Test
    fun cloneCarriesTheMarginsThatApplyLeavesOthersAlone() {
        val context = RuntimeEnvironment.getApplication()
        val view = FrameLayout(context)
        // The LinearLayout parent gives the view margin layout params, with a left margin of 7
        // already set.
        LinearLayout(context).addView(view, LinearLayout.LayoutParams(10, 10).apply { leftMargin = 7 })

        val clone = ComponentGroup().withTopMargin(3).withBottomMargin(4) + ComponentAdapterTest.TextComponent()
        clone.applyMargins(view)

        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // Left stays 7 and right stays 0 because the group set neither; top 3 and bottom 4 come
        // from the group.
        assertEquals(listOf(7, 3, 0, 4), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))
    }
}
