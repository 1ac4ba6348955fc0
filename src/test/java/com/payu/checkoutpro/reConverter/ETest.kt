/*
 * The tests compare fixed expected lists with the payment modes, charges and GST values produced
 * from the state held in object w. The @Before method fills w with one merchant setup before every
 * test, and tests then change w's fields. Because w is a single shared object, those changes last
 * until the next @Before overwrites them. Charges and tax rates start as strings in the setup and
 * are expected back as doubles.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.ApiLayerInfo
import com.payu.checkoutpro.utils.MerchantInfo
import com.payu.checkoutpro.utils.PaymentDetail
import com.payu.checkoutpro.utils.PaymentOptionsInfo
import com.payu.checkoutpro.utils.TaxSpecification
import com.payu.checkoutpro.utils.UpiDetail
import com.payu.checkoutpro.utils.w
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class ETest {
    /**
     * The tax strings per type are net banking 18, UPI 12, BNPL 5, cash card 9 and meal card 3.
     * The PAYTM charge "oops" is not a number.
     */
    private fun info(walletIdentifier: String = "WALLET01") = PaymentOptionsInfo(
        isClosedLoopWalletPayAvailable = true,
        isSodexoAvailable = true,
        merchantInfo = MerchantInfo(walletIdentifier),
        taxSpecification = TaxSpecification("18", "12", "5", "9", "3"),
        netBanks = listOf(PaymentDetail("HDFC", "10"), PaymentDetail("SBIN", "7")),
        bnpl = listOf(PaymentDetail("LAZYPAY", "4")),
        cashCard = listOf(PaymentDetail("PAYTM", "oops")),
        mealCard = listOf(PaymentDetail("SODEXO", "2.5")),
        upi = UpiDetail("1"),
    )

    @Before fun payUState() {
        w.f_2 = info()
        w.r = ApiLayerInfo(PayUPaymentParams.Builder().setAdditionalParams(hashMapOf("walletUrn" to "urn:1")).build())
        w.h_2 = false
        w.l_2 = "sodexo-card-1"
    }

    /**
     * Collects the modes into a fresh list and expects each mode to hold exactly one
     * SodexoCardOption; single() or the cast throws otherwise.
     */
    private fun added() = ArrayList<PaymentMode>().also { e.a(it) }.map { it.optionDetail!!.single() as SodexoCardOption }

    private fun charges(o: PaymentOption) = listOf(o.additionalCharge, o.gstPercentageValue)

    @Test fun addsTheClosedLoopWalletAndSodexoModesTheStateAllows() {
        // Both the wallet mode and the Sodexo mode are expected, with the wallet first.
        val (wallet, sodexo) = added().also { assertEquals(2, it.size) }
        // Both options come back with fetchedStatus -1 rather than the option's default of 0.
        assertEquals(listOf("WALLET01", -1), listOf(wallet.bankCode, wallet.fetchedStatus))
        assertEquals(listOf("SODEXO", -1), listOf(sodexo.bankCode, sodexo.fetchedStatus))
        // Sodexo carries the meal-card charge 2.5 and the meal-card tax 3.
        assertEquals(listOf(2.5, 3.0), charges(sodexo))

        // The text "null" as the wallet identifier removes the wallet mode, and Sodexo stays.
        w.f_2 = info(walletIdentifier = "null")
        assertEquals(listOf("SODEXO"), added().map { it.bankCode })
        // With h_2 true, no mode is expected at all.
        w.h_2 = true
        assertEquals(emptyList<SodexoCardOption>(), added())
    }

    @Test fun copiesChargesAndGstByPaymentType() {
        // Builds a fresh option for the bank code and returns its charge and GST after the copy.
        fun copied(bank: String?, type: PaymentType) = charges(PaymentOption(bank).also { e.a(it, type) })
        // Net banking looks up the bank: SBIN's charge of 7 comes with the NB tax of 18.
        assertEquals(listOf(7.0, 18.0), copied("SBIN", PaymentType.NB))
        // UPI intent ignores the bank code and takes the UPI charge of 1 and the UPI tax of 12.
        assertEquals(listOf(1.0, 12.0), copied("ANY", PaymentType.UPI_INTENT))
        assertEquals(listOf(4.0, 5.0), copied("LAZYPAY", PaymentType.BNPL))
        // A wallet uses the cash-card list: the charge "oops" becomes 0.0, while the cash tax of 9
        // still applies.
        assertEquals(listOf(0.0, 9.0), copied("PAYTM", PaymentType.WALLET)) // unparseable charge
        assertEquals(listOf(null, null), copied("ICIC", PaymentType.NB)) // no such bank
        // CARD gets no copy, so both values stay null.
        assertEquals(listOf(null, null), copied("HDFC", PaymentType.CARD))
    }
}
