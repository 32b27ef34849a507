/*
 * Contract for ComponentAdapter: canBind selects items, createComponent builds a component, and
 * populateComponent fills it with data.
 */
package com.syrino.android.views.adapters.component

import com.syrino.android.views.component.BaseComponent

interface ComponentAdapterBinder<T> {
    fun canBind(data: T): Boolean
    fun createComponent(): BaseComponent<*, *>
    fun populateComponent(component: BaseComponent<*, *>, data: T)
}
