// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): the payment's parameters.
package com.payu.base.models

class PayUPaymentParams private constructor(b: Builder) {
    val amount = b.amount
    val isProduction = b.isProduction
    val key = b.key
    val transactionId = b.transactionId
    val productInfo = b.productInfo
    val firstName = b.firstName
    val email = b.email
    val phone = b.phone
    val surl = b.surl
    val furl = b.furl
    val additionalParams: HashMap<String, Any> = b.additionalParams

    class Builder {
        internal var amount = ""
        internal var isProduction = false
        internal var key = ""
        internal var transactionId = ""
        internal var productInfo = ""
        internal var firstName = ""
        internal var email = ""
        internal var phone = ""
        internal var surl = ""
        internal var furl = ""
        internal var additionalParams = HashMap<String, Any>()

        fun setAmount(v: String) = apply { amount = v }
        fun setIsProduction(v: Boolean) = apply { isProduction = v }
        fun setKey(v: String) = apply { key = v }
        fun setTransactionId(v: String) = apply { transactionId = v }
        fun setProductInfo(v: String) = apply { productInfo = v }
        fun setFirstName(v: String) = apply { firstName = v }
        fun setEmail(v: String) = apply { email = v }
        fun setPhone(v: String) = apply { phone = v }
        fun setSurl(v: String) = apply { surl = v }
        fun setFurl(v: String) = apply { furl = v }
        fun setAdditionalParams(v: HashMap<String, Any>) = apply { additionalParams = v }
        fun build() = PayUPaymentParams(this)
    }
}
