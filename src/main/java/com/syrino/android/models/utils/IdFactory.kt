/*
 * Issues increasing request codes starting at 1000, masked to 16 bits, so 65536 would come out as
 * 0.
 */
package com.syrino.android.models.utils

import java.util.concurrent.atomic.AtomicInteger

object IdFactory {
    private val nextRequestCode = AtomicInteger(1000)

    @JvmStatic
    fun generateActivityResultRequestCode(): Int = nextRequestCode.getAndIncrement() and 0xFFFF
}
