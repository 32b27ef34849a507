package com.syrino.android.extensions

/**
 * Replaces the list's contents with the given items.
 */
fun <T> MutableList<T>.setAll(items: Collection<T>) {
    clear()
    addAll(items)
}
