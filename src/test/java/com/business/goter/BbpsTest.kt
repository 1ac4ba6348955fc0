package com.business.goter

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        storeSession()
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
        // Each row is a [name, value] pair: the due date stands beside its name.
        compose.waitForText(bill.rows[2][1])
        // The bill's "1234.00" fills the field in rupees, and the biller fixes it.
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

    @Test fun anLpgBillerTakesStateDistrictAndDealerAndPaysTheCylinder() {
        openBiller("LPG", "HP Gas")
        compose.type(0, "1234567")
        compose.click("Select state")
        compose.waitForText("Maharashtra")
        compose.click("Maharashtra")
        // The districts and dealers are those of the state and district picked.
        compose.click("Select district")
        compose.waitForText("Mumbai")
        assertEquals(0, compose.count("New Delhi"))
        compose.click("Mumbai")
        compose.click("Select dealer")
        compose.waitForText("Dadar HP Gas")
        compose.click("Dadar HP Gas")
        compose.waitForText("Dadar HP Gas  ·  20422")
        compose.click("Fetch bill")
        compose.waitForText("Biller ne fixed amount bheja hai")
        compose.click("PAY")
        payFromWallet("₹853")
        assertEquals("HP Gas", u.txns[0].operator)
        assertEquals(5000.0 - 853, u.balance, 0.001)
    }

    /** A bad number fails with the backend's message; a good one gives a bill the user may pay in part; any edit drops it. */
    @Test fun fetchFailsOnABadNumberAndAnEditDropsAFetchedBill() {
        openBiller("Postpaid", "Airtel Postpaid")
        compose.type(0, "940001234")
        compose.click("Fetch bill")
        compose.waitForText("Invalid Mobile Number: enter 10 digits")
        compose.click("OK")
        compose.type(0, "5")
        compose.click("Fetch bill")
        compose.waitForText("BILL DETAILS")
        assertEquals(0, compose.count("Biller ne fixed amount bheja hai"))
        compose.onNodeWithText("PAY").assertIsEnabled()
        compose.type(0, "1")
        compose.waitFor { compose.count("BILL DETAILS") == 0 }
        compose.waitForText("Fetch bill")
        assertEquals(0, compose.count("PAY"))
    }

    /** A biller whose fetch is switched off is paid in the amount the user enters. */
    @Test fun aFetchThatIsOffLeavesTheAmountToTheUser() {
        openBiller("Water", "Delhi Jal Board")
        compose.type(0, "7001234567")
        compose.click("Fetch bill")
        compose.waitForText("Bill fetch abhi band hai — amount khud daalein.")
        compose.onNodeWithText("PAY").assertIsNotEnabled()
        // Paise are dropped: the amount is whole rupees.
        compose.type(1, "640.50")
        compose.click("PAY")
        payFromWallet("₹640")
        assertEquals("Delhi Jal Board", u.txns[0].operator)
    }

    /** Digits only where the biller says "number"; PAY waits for the second field and an amount of ₹1 or more. */
    @Test fun payWaitsForTheBillersFieldsAndAnAmount() {
        openBiller("Landline", "BSNL Landline")
        compose.type(0, "0112-345678")
        compose.waitForText("0112345678")
        compose.type(2, "250")
        compose.onNodeWithText("PAY").assertIsNotEnabled()
        // An edit of the biller's fields drops the amount.
        compose.type(1, "2000123")
        compose.waitFor { compose.count("250") == 0 }
        compose.type(2, "0")
        compose.onNodeWithText("PAY").assertIsNotEnabled()
        compose.type(2, "1a5")
        compose.waitForText("015")
        compose.onNodeWithText("PAY").assertIsEnabled()
    }

    @Test fun aBillerThatIsDownShowsWhyAndCannotBePaid() {
        Payments.down["BSRP"] = "BSES Rajdhani is under maintenance"
        openBiller("Electricity", "BSES Rajdhani Power")
        compose.waitForText("BSES Rajdhani is under maintenance")
        compose.type(0, "234567891")
        compose.click("Fetch bill")
        compose.waitForText("PAY")
        compose.click("PAY")
        compose.waitForText("Checkout")
        compose.waitFor { compose.count("BSES Rajdhani is under maintenance") > 0 }
        compose.type(0, "4321")
        compose.onNode(hasText("Pay ₹", substring = true)).assertIsNotEnabled()
        assertEquals(5000.0, u.balance, 0.0)
    }

    @Test fun theGooglePlayTileOpensGooglePlayCodesAndBackReturnsToTheCategories() {
        openBillPay()
        compose.click("Google Play")
        compose.waitForText("Choose amount")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Pay your bills")
    }
}
