package com.payu.checkoutpro.reConverter

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.w

object e {

    /**
     * Mutates the given list in place and returns nothing; the closed-loop wallet mode is always
     * appended before the Sodexo mode.
     */
    fun a(list: ArrayList<PaymentMode>) {
        // 1. Closed loop wallet
        if (w.f_2?.isClosedLoopWalletPayAvailable == true &&
            !w.f_2?.merchantInfo?.walletIdentifier.isNullOrEmpty() &&
            w.f_2?.merchantInfo?.walletIdentifier != "null" &&
            !w.r?.payUPaymentParams?.additionalParams?.get("walletUrn")?.toString().isNullOrEmpty() &&
            !w.h_2
        ) {
            val closedLoopMode = w.a(w.f_2)
            (closedLoopMode.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
            list.add(closedLoopMode)
        }

        // 2. Sodexo
        if (w.f_2?.isSodexoAvailable == true &&
            !w.l_2.isNullOrEmpty() &&
            !w.h_2
        ) {
            val sodexoMode = w.b(w.f_2)
            val sodexoOption = sodexoMode.optionDetail?.get(0) as? SodexoCardOption
            sodexoOption?.fetchedStatus = -1
            
            sodexoOption?.let { option ->
                w.f_2?.mealCard?.forEach { cardDetail ->
                    if (cardDetail.bankCode.equals(option.bankCode)) {
                        option.additionalCharge = cardDetail.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = w.f_2?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            list.add(sodexoMode)
        }
    }

    fun a(option: PaymentOption, type: PaymentType) {
        // Types not listed here leave the option unchanged.
        when (type) {
            PaymentType.NB -> {
                // find keeps the first matching bank; with no match the option keeps its existing
                // values.
                val nb = w.f_2?.netBanks?.find { option.bankCode.equals(it.bankCode) } ?: return
                option.additionalCharge = nb.additionalCharge?.toDoubleOrNull() ?: 0.0
                option.gstPercentageValue = w.f_2?.taxSpecification?.nbTaxValue?.toDoubleOrNull() ?: 0.0
            }
            PaymentType.UPI, PaymentType.UPI_INTENT -> {
                // UPI ignores bankCode; a missing upi entry still resets the charge to 0.0.
                val upi = w.f_2?.upi
                option.additionalCharge = upi?.additionalCharge?.toDoubleOrNull() ?: 0.0
                option.gstPercentageValue = w.f_2?.taxSpecification?.upiTaxValue?.toDoubleOrNull() ?: 0.0
            }
            PaymentType.BNPL -> {
                w.f_2?.bnpl?.forEach { bankDetail ->
                    if (option.bankCode.equals(bankDetail.bankCode)) {
                        option.additionalCharge = bankDetail.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = w.f_2?.taxSpecification?.bnplTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            PaymentType.WALLET -> {
                // Wallet fees come from the cashCard entries and are taxed with cashTaxValue.
                w.f_2?.cashCard?.forEach { cashCardDetail ->
                    if (option.bankCode.equals(cashCardDetail.bankCode)) {
                        option.additionalCharge = cashCardDetail.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = w.f_2?.taxSpecification?.cashTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            else -> {}
        }
    }
}
