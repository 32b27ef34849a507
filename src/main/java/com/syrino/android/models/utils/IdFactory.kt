package com.syrino.android.models.utils

import java.util.concurrent.atomic.AtomicInteger

object IdFactory {
    private val nextRequestCode = AtomicInteger(1000)

    /**
     * A request code no other request of this run has had; activity results use the low 16 bits.
     */
    @JvmStatic
    fun generateActivityResultRequestCode(): Int = nextRequestCode.getAndIncrement() and 0xFFFF
}
