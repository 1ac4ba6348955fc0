// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): the checkout's state, the payment
// options the merchant's account offers with their charges and taxes, and the extra card modes.
package com.payu.checkoutpro.utils

import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.SodexoCardOption

object w {
    /** The merchant's payment options. */
    var f_2: PaymentOptionsInfo? = null
    /** The payment under way. */
    var r: ApiLayerInfo? = null
    /** True hides the closed-loop wallet and Sodexo modes. */
    var h_2: Boolean = false
    /** The user's saved Sodexo card, if any. */
    var l_2: String? = null

    /** The closed-loop wallet mode: one card option for the merchant's wallet. */
    fun a(info: PaymentOptionsInfo?) = PaymentMode(arrayListOf(SodexoCardOption(info?.merchantInfo?.walletIdentifier)))

    /** The Sodexo meal card mode. */
    fun b(info: PaymentOptionsInfo?) = PaymentMode(arrayListOf(SodexoCardOption("SODEXO")))
}

class ApiLayerInfo(val payUPaymentParams: PayUPaymentParams? = null)

class PaymentOptionsInfo(
    val isClosedLoopWalletPayAvailable: Boolean? = null,
    val isSodexoAvailable: Boolean? = null,
    val merchantInfo: MerchantInfo? = null,
    val taxSpecification: TaxSpecification? = null,
    val netBanks: List<PaymentDetail>? = null,
    val bnpl: List<PaymentDetail>? = null,
    val cashCard: List<PaymentDetail>? = null,
    val mealCard: List<PaymentDetail>? = null,
    val upi: UpiDetail? = null,
)

class MerchantInfo(val walletIdentifier: String? = null)

/** Tax percentages as the API sends them (strings). */
class TaxSpecification(
    val nbTaxValue: String? = null,
    val upiTaxValue: String? = null,
    val bnplTaxValue: String? = null,
    val cashTaxValue: String? = null,
    val mealCardTaxValue: String? = null,
)

class PaymentDetail(val bankCode: String? = null, val additionalCharge: String? = null)

class UpiDetail(val additionalCharge: String? = null)
