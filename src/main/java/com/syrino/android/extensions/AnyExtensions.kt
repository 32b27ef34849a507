/*
 * Tells whether a value equals, by ==, any of the given values; with no values it gives false.
 */
package com.syrino.android.extensions

fun <T> T.isEqualAny(vararg values: T): Boolean = values.any { it == this }
