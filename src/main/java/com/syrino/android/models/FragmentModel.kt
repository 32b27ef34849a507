package com.syrino.android.models

/**
 * What a screen carries about itself beside its views: named fields its subclasses attach.
 */
class FragmentModel {
    private val fields = mutableMapOf<String, Any?>()

    fun attachField(key: String, value: Any?): FragmentModel = apply { fields[key] = value }
}
