// Stand-in for the PayU checkout SDK: the registry serves only a version that lacks what the app
// calls. It is a billing service, so no payment through it is ever paid: the checkout asks the app
// for the payment hash, as a real one does, and once it has it reports the user leaving.
package com.payu.checkoutpro

import android.app.Activity
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener

object PayUCheckoutPro {
    @JvmStatic
    fun open(activity: Activity, params: PayUPaymentParams, config: PayUCheckoutProConfig, listener: PayUCheckoutProListener) {
        val p = params
        val hashString = listOf(p.key, p.transactionId, p.amount, p.productInfo, p.firstName, p.email).joinToString("|")
        listener.generateHash(hashMapOf("hashName" to "payment_hash", "hashString" to hashString), object : PayUHashGenerationListener {
            override fun onHashGenerated(map: HashMap<String, String>) {
                activity.runOnUiThread { listener.onPaymentCancel(false) }
            }
        })
    }
}
