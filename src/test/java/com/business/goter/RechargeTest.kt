/*
 * Exercises the recharge and payment screens against the stub backend, with a user who has a
 * wallet PIN and a balance of 1000 and is signed in before every test. Most tests start the real
 * app, walk from Home to a checkout and pay from the wallet through one helper. That helper types
 * the PIN and presses the amount-labelled Pay button; the test then checks the receipt and the
 * user's balance, transactions and ledger. The split-payment test instead composes the checkout
 * screen alone with a prepared pending payment. Operator outages are switched on and off through
 * the stub's down map, keyed by operator code.
 */
package com.business.goter

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.GoterTheme
import com.business.goter.ui.PendingPayment
import com.business.goter.ui.screens.PaymentCheckoutScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Accounts
import stubs.Backend
import stubs.Payments
import stubs.User

@RunWith(RobolectricTestRunner::class)
class RechargeTest {
    @get:Rule val compose = appRule()
    private lateinit var u: User

    /** A user with a wallet PIN, signed in, so the app opens on Home. */
    @Before fun signedIn() {
        Backend.start()
        u = Accounts.addUser("Ravi Kumar", "9876543210", "secret-pass", pin = "4321", balance = 1000.0)
        storeSession()
    }

    /** From the checkout screen of a wallet payment: the PIN, then Pay. */
    private fun payFromWallet(amount: String, pin: String = "4321") {
        // Waiting for the Pay label first confirms the checkout shows the expected amount. Field 0
        // on that screen is the PIN.
        compose.waitForText("Pay $amount")
        compose.type(0, pin)
        compose.click("Pay $amount")
    }

    /**
     * The path from Home to a DTH operator: open the tile, open the operator list, then pick the
     * named entry.
     */
    private fun openDth(operator: String) {
        compose.startApp()
        compose.waitForText("DTH")
        compose.click("DTH")
        compose.waitForText("Select operator")
        compose.click("Select operator")
        compose.waitForText(operator)
        compose.click(operator)
    }

    @Test fun mobileRechargeFindsTheOperatorAndCircleFromTheNumberAndPaysAPlan() {
        compose.startApp()
        compose.waitForText("Recharge")
        compose.click("Recharge")
        compose.waitForText("Select operator")
        // Only the number is typed; the operator, circle and plan list all appear from it.
        compose.type(0, "9876500001")
        compose.waitForText("Airtel")
        compose.waitForText("Delhi NCR")
        compose.waitForText("₹299")
        compose.click("₹299")
        compose.click("Proceed · ₹299")
        payFromWallet("₹299")
        compose.waitForText("Recharge successful")
        // The receipt shows the reference of the newest transaction, which sits at index 0.
        compose.waitForText(u.txns[0].ref!!)
        assertEquals("9876500001", u.txns[0].number)
        // 1000 − 299 + 5.98 = 706.98: the plan price leaves the wallet and the cashback comes back
        // into it.
        assertEquals(1000.0 - 299 + 5.98, u.balance, 0.001)
    }

    @Test fun dthRechargeLooksUpTheSubscriberAndShowsProcessingForAtLeast1600msBeforeTheReceipt() {
        openDth("Airtel Digital TV")
        compose.waitForText("10 digits · usually starts with 3")
        compose.type(0, "3012345678")
        compose.waitForText("Sunita Sharma")
        // The customer's "₹350.00", not the last recharge date above it, fills the amount as 350
        // rupees, not 35000.
        compose.waitForText("You earn ₹10.50 on this recharge")
        compose.click("Checkout")
        payFromWallet("₹350")
        // Timing starts at the Pay press, so the elapsed time covers the whole processing screen.
        val paid = System.currentTimeMillis()
        compose.waitForText("Processing your recharge…")
        compose.waitForText("Recharge successful")
        assertTrue(System.currentTimeMillis() - paid >= 1600)
        compose.waitForText(u.txns[0].ref!!)
        // The second ledger entry holds 350, confirming the amount was parsed as rupees.
        assertEquals(350.0, u.ledger[1].amount, 0.0)
        // 1000 − 350 + 10.5 = 660.5 after the debit and the cashback.
        assertEquals(1000.0 - 350 + 10.5, u.balance, 0.001)
        // Done leaves the receipt and returns to Home.
        compose.click("Done")
        compose.waitForText("Hi, Ravi")
    }

    @Test fun googlePlayCodeGoesToTheUsersNumber() {
        compose.startApp()
        compose.waitForText("Google Play")
        compose.click("Google Play")
        compose.waitForText("Choose amount")
        compose.click("₹100")
        compose.waitForText("You earn ₹2.00 on this recharge")
        // No number is typed, so the purchase goes to the signed-in user's own mobile.
        compose.click("Proceed")
        payFromWallet("₹100")
        compose.waitForText("Recharge successful")
        assertEquals("Google Play", u.txns[0].operator)
        assertEquals("9876543210", u.txns[0].number)
        // 1000 − 100 + 2 = 902 after the debit and the cashback.
        assertEquals(1000.0 - 100 + 2, u.balance, 0.001)
    }

    /** The online part of a split leaves as a gateway order; the route gets it in whole rupees. */
    @Test fun aShortWalletSplitsAndHandsTheOnlinePartToTheGateway() {
        // A debit of 899.5 leaves 100.5, which is 149.5 short of the 250 payment.
        u.post(-899.5, "recharge", "Earlier recharge", null)
        // The model is built directly and given a pending payment, so the checkout can be composed
        // alone without navigation.
        val vm = AppViewModel(RuntimeEnvironment.getApplication())
        vm.pending = PendingPayment("recharge", "DTH Recharge", "Airtel Digital TV", listOf("Customer ID" to "3012345678"), "AD", "3012345678", 250.0)
        // -1 marks that the top-up callback has not run yet.
        var topUp = -1
        // The fourth callback receives the whole-rupee amount handed to the gateway route.
        compose.setContent { GoterTheme(primaryHex = vm.primaryColor) { PaymentCheckoutScreen(vm, {}, {}, { topUp = it }) } }
        compose.waitForText("Wallet pays ₹100.50, rest online")
        compose.click("Pay ₹149.50 online")
        compose.waitFor { topUp != -1 }
        // 149.50 to be paid online reaches the route as 150 rupees.
        assertEquals(150, topUp)
        // pgOrder is the order the model created. The stub keeps each order by its id, with both
        // parts recorded.
        val order = Payments.orders.getValue(vm.pgOrder!!.order_id!!)
        assertEquals(149.5, order.pgPart, 0.0)
        assertEquals(100.5, order.walletPart, 0.0)
        // The balance is still 100.5, so creating the order does not yet debit the wallet part.
        assertEquals(100.5, u.balance, 0.0)
    }

    @Test fun dthCheckoutWaitsForTheOperatorsIdLengthAndAnAmountOfAtLeastOneRupee() {
        openDth("Sun Direct")
        // This operator wants 11 digits. Ten are typed with an amount of 260, so Checkout stays
        // disabled.
        compose.waitForText("11 digits · usually starts with 4")
        compose.type(0, "4000000000")
        compose.type(1, "260")
        compose.onNodeWithText("Checkout").assertIsNotEnabled()
        // Typing appends, so one more digit makes eleven and enables Checkout.
        compose.type(0, "1")
        compose.onNodeWithText("Checkout").assertIsEnabled()
        // The amount field is cleared first, because typing 0 would otherwise append to 260.
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        compose.type(1, "0")
        compose.onNodeWithText("Checkout").assertIsNotEnabled()
    }

    @Test fun walletPaymentRefusesAWrongPinAndABalanceThatNoLongerCovers() {
        openDth("Airtel Digital TV")
        compose.type(0, "3012345678")
        compose.waitForText("Sunita Sharma")
        compose.click("Checkout")
        payFromWallet("₹350", pin = "1111")
        // The wrong PIN is refused and nothing is debited.
        compose.waitForText("Incorrect wallet PIN")
        // Spent elsewhere after the checkout screen read the balance.
        u.post(-900.0, "recharge", "Elsewhere", null)
        // The PIN field is cleared so the right PIN isn't appended to the wrong one.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        payFromWallet("₹350")
        compose.waitForText("Insufficient wallet balance")
        // 1000 − 900 leaves 100, below 350, so the payment is refused and the balance and
        // transactions stay untouched.
        assertEquals(100.0, u.balance, 0.0)
        assertTrue(u.txns.isEmpty())
    }

    @Test fun anOperatorThatIsDownBlocksCheckoutAndRefusesThePayment() {
        Payments.down["TS"] = "Tata Play is under maintenance"
        openDth("Tata Play")
        compose.type(0, "1234567890")
        compose.waitForText("Arjun Mehta")
        compose.waitForText("Tata Play is under maintenance")
        // The subscriber is still looked up, but the outage message shows and Checkout stays
        // disabled.
        compose.onNodeWithText("Checkout").assertIsNotEnabled()
        // Up again when picked anew; then down by the time Pay is pressed.
        Payments.down.clear()
        // Each pair of clicks opens the operator list from the selected name and picks the other
        // operator. Returning to the first one re-reads its status.
        compose.click("Tata Play"); compose.click("Airtel Digital TV")
        compose.click("Airtel Digital TV"); compose.click("Tata Play")
        compose.waitFor { compose.count("Tata Play is under maintenance") == 0 }
        compose.click("Checkout")
        compose.waitForText("Pay ₹399")
        // The outage comes back after checkout, so the payment itself must be refused.
        Payments.down["TS"] = "Tata Play is not taking recharges now"
        payFromWallet("₹399")
        compose.waitForText("Operator Down")
        compose.waitForText("Tata Play is not taking recharges now")
        // The balance stays 1000, since nothing is debited for the refused payment.
        assertEquals(1000.0, u.balance, 0.0)
    }
}
