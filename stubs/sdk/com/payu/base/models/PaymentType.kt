// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): the kinds of payment option.
package com.payu.base.models

enum class PaymentType { CARD, NB, UPI, UPI_INTENT, BNPL, WALLET }
