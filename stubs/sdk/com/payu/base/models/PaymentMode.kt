// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): a payment mode and its options.
package com.payu.base.models

class PaymentMode(var optionDetail: ArrayList<PaymentOption>? = null)
