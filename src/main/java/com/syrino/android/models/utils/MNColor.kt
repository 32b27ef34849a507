/*
 * Named colour constants, each fully opaque.
 */
package com.syrino.android.models.utils

/**
 * The app's palette as ARGB colour ints.
 */
object MNColor {
    /**
     * Each literal is a Long; toInt keeps its bits, so white becomes -1.
     */
    const val white = 0xFFFFFFFF.toInt()
    const val black = 0xFF000000.toInt()
    const val grey_1 = 0xFF212121.toInt()
    const val grey_3 = 0xFF616161.toInt()
    const val grey_4 = 0xFF757575.toInt()
    const val grey_5 = 0xFF9E9E9E.toInt()
    const val error_red = 0xFFD32F2F.toInt()
}
