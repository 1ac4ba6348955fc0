package com.business.goter

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import com.business.goter.data.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Accounts
import stubs.Backend
import stubs.Bills
import stubs.Payments
import stubs.User

@RunWith(RobolectricTestRunner::class)
class BbpsTest {
    @get:Rule val compose = appRule()
    private lateinit var u: User

    /** A user with a wallet PIN, signed in, so the app opens on Home. */
    @Before fun signedIn() {
        Backend.start()
        u = Accounts.addUser("Ravi Kumar", "9876543210", "secret-pass", pin = "4321", balance = 5000.0)
        Prefs.init(RuntimeEnvironment.getApplication())
        Prefs.token = runBlocking { ApiClient.service.login(mapOf("mobile" to "9876543210", "password" to "secret-pass")).token }
    }

    private fun openBillPay() {
        compose.startApp()
        compose.waitForText("Bill Pay")
        compose.click("Bill Pay")
        compose.waitForText("Pay your bills")
    }

    /** From Home: a category tile, then the biller from its sheet. */
    private fun openBiller(category: String, biller: String) {
        openBillPay()
        compose.click(category)
        compose.waitForText("Select biller")
        compose.click("Select biller")
        compose.waitForText(biller)
        compose.click(biller)
        compose.waitFor { compose.count("Select biller") == 0 }
    }

    /** From the checkout screen of a wallet payment: the PIN, then Pay. */
    private fun payFromWallet(amount: String) {
        compose.waitForText("Pay $amount")
        compose.type(0, "4321")
        compose.click("Pay $amount")
        compose.waitForText("Bill paid")
    }

    @Test fun aFetchedBillIsPaidInItsAmountWithItsReference() {
        val bill = Bills.bill(Bills.billers.getValue("BSYP"), "123456789")
        openBiller("Electricity", "BSES Yamuna Power")
        compose.type(0, "123456789")
        compose.click("Fetch bill")
        compose.waitForText("BILL DETAILS")
        compose.waitForText(bill.rows[0][1])
        // "853.00"-style amounts fill the field in rupees, and the biller fixes it.
        compose.waitForText("${bill.amount}")
        compose.waitForText("Biller ne fixed amount bheja hai")
        compose.click("PAY")
        payFromWallet("₹${"%,d".format(bill.amount)}")
        val t = u.txns[0]
        assertEquals("BSES Yamuna Power", t.operator)
        assertEquals(bill.refid, t.op_ref)
        assertEquals(5000.0 - bill.amount, u.balance, 0.001)
    }

    @Test fun aBillerFoundBySearchWithoutFetchIsPaidInTheAmountEntered() {
        openBillPay()
        compose.type(0, "bsnl")
        compose.waitForText("BSNL Postpaid")
        compose.click("BSNL Postpaid")
        compose.waitForText("Mobile Number")
        compose.type(0, "9400012345")
        compose.type(1, "499")
        compose.click("PAY")
        payFromWallet("₹499")
        assertEquals("BSNL Postpaid", u.txns[0].operator)
        assertEquals("9400012345", u.txns[0].number)
        assertEquals(4501.0, u.balance, 0.001)
    }
}
