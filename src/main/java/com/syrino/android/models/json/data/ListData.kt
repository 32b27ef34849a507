package com.syrino.android.models.json.data

/**
 * One page of a list answer; items are of the type the request asked for.
 */
class ListData(val items: List<Any> = emptyList()) {
    fun size(): Int = items.size
}
