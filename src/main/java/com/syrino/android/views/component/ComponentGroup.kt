/*
 * Keeps an ordered list of components, which it iterates, renders and copies, plus four optional
 * margins for the view that contains the group. The add, remove and margin methods change this
 * group and return it, so calls can be chained. The plus and minus operators clone first and
 * change only the copy. A clone gets its own list and the same margins, but it holds the same
 * component objects. So a change made to a component shows up in both groups.
 */
package com.syrino.android.views.component

import android.view.View
import com.syrino.android.extensions.setMargins
import com.syrino.android.presenters.utils.HackUtil

/**
 * An ordered collection of components. A ComponentGroup holds optional margins for its
 * container and provides some operations for organized rendering.
 */
class ComponentGroup : Cloneable, Iterable<BaseComponent<*, *>> {
    /**
     * List order is the order used by iteration, by indexed get and by renderAndPopulate.
     */
    private val components = mutableListOf<BaseComponent<*, *>>()

    /**
     * Null means no margin was set; all four values are passed as they stand to setMargins in
     * applyMargins.
     */
    private var leftMargin: Int? = null
    private var rightMargin: Int? = null
    private var topMargin: Int? = null
    private var bottomMargin: Int? = null

    // region Structural

    override fun iterator(): Iterator<BaseComponent<*, *>> {
        return this.components.iterator()
    }

    /**
     * Builds a new list by adding each component through +=, so list changes on either group do
     * not affect the other.
     */
    override fun clone(): ComponentGroup {
        val result = ComponentGroup()
        this.components.forEach { result += it }

        result.topMargin = topMargin
        result.rightMargin = rightMargin
        result.bottomMargin = bottomMargin
        result.leftMargin = leftMargin

        return result
    }

    // endregion

    // region Components

    operator fun get(index: Int) = this.components[index]

    /**
     * Leaves this group unchanged; for example, if g has 3 components, g + c returns a new group
     * of 4 and g still has 3.
     */
    operator fun plus(component: BaseComponent<*, *>) = this.clone().addComponent(component)

    operator fun plusAssign(component: BaseComponent<*, *>) { this.addComponent(component) }

    /**
     * Works on a copy and removes only the first equal occurrence from it; a component that is not
     * present gives back an unchanged copy.
     */
    operator fun minus(component: BaseComponent<*, *>) = this.clone().removeComponent(component)

    operator fun minusAssign(component: BaseComponent<*, *>) { this.removeComponent(component) }


    fun isEmpty() = this.components.isEmpty()

    fun size() = this.components.size

    fun clear() = this.components.clear()

    fun addComponent(component: BaseComponent<*, *>) = this.also {
        this@ComponentGroup.components.add(component)
    }

    /**
     * A negative index appends at the end, so -1 on a list of 3 puts the component at position 3.
     * An index larger than the size throws IndexOutOfBoundsException.
     */
    fun addComponent(component: BaseComponent<*, *>, index: Int) = this.also {
        if (index < 0) {
            this@ComponentGroup.components.add(component)
        } else {
            this@ComponentGroup.components.add(index, component)
        }
    }

    /**
     * Removes the first element that is equal to the component and does nothing if none matches.
     */
    fun removeComponent(component: BaseComponent<*, *>) = this.also {
        this@ComponentGroup.components.remove(component)
    }

    fun containsComponent(component: BaseComponent<*, *>) = this.components.contains(component)

    // endregion

    // region List Interface

    fun appendList(list: List<BaseComponent<*, *>>) {
        this.components.addAll(list)
    }

    /**
     * Returns a snapshot, so later adds or removes on the group do not show up in the returned
     * list.
     */
    fun toList(): List<BaseComponent<*, *>> = ArrayList(this.components)

    // endregion

    // region Margins

    fun withLeftMargin(leftMarginDp: Int?) = this.also { leftMargin = leftMarginDp }

    fun withRightMargin(rightMarginDp: Int?) = this.also { rightMargin = rightMarginDp }

    fun withTopMargin(topMarginDp: Int?) = this.also { topMargin = topMarginDp }

    fun withBottomMargin(bottomMarginDp: Int?) = this.also { bottomMargin = bottomMarginDp }

    fun applyMargins(groupContainerView: View) {
        // The arguments go in left, top, right, bottom order, which differs from the order the
        // fields are declared in.
        groupContainerView.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
    }

    // endregion

    // region Lifecycle

    fun renderAndPopulate() {
        HackUtil.forEach(this.components) { component -> component.renderAndPopulate() }
    }

    // endregion
}
