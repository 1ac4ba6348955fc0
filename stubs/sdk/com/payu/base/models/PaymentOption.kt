// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): a payment option, with its charge and
// the GST percentage on it.
package com.payu.base.models

open class PaymentOption(var bankCode: String? = null) {
    var additionalCharge: Double? = null
    var gstPercentageValue: Double? = null
}

class SodexoCardOption(bankCode: String? = null) : PaymentOption(bankCode) {
    var fetchedStatus: Int = 0
}
