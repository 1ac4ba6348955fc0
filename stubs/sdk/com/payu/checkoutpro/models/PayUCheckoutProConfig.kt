// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): the checkout's options.
package com.payu.checkoutpro.models

class PayUCheckoutProConfig {
    var enforcedPaymentList: ArrayList<HashMap<String, String>>? = null
        private set

    fun setEnforcePaymentList(list: ArrayList<HashMap<String, String>>) {
        enforcedPaymentList = list
    }
}
