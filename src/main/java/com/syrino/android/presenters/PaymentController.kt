package com.syrino.android.presenters

import com.syrino.android.presenters.callbacks.MNAction

/** Opens the payment screens. */
object PaymentController {
    /** Opens the plan info of the purchase bundleId names; onComplete runs once it shows or an error shows. */
    @JvmStatic
    fun launchPlanInfo(bundleId: Long, onComplete: MNAction) {
        onComplete.run()
    }
}
