/*
 * Exercises adding money, paying a booking online and the gateway plumbing under Robolectric,
 * against the backend, gateway and payment objects in stubs. The full-app tests start signed in
 * with a 1000 balance and PIN 4321 and open a payment. They end the gateway page by hand:
 * leavePage finds the checkout's WebView, follows a link on the served page to its redirect and
 * feeds that return URL to the WebViewClient. Whether a return counts as paid depends on
 * Gateway.records, set before the page is left. The last two tests call GatewayWebViewClient and
 * PgNative directly and check the intents they start and the status and message pairs they report.
 */
package com.business.goter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasSetTextAction
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.business.goter.data.AddMoneyData
import com.business.goter.data.ApiClient
import com.business.goter.data.PgNative
import com.business.goter.data.PgSdk
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.GoterTheme
import com.business.goter.ui.PendingPayment
import com.business.goter.ui.screens.GatewayWebViewClient
import com.business.goter.ui.screens.PayOnlineScreen
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.utils.CFErrorResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Accounts
import stubs.Backend
import stubs.Gateway
import stubs.Payments
import stubs.User
import java.net.HttpURLConnection
import java.net.URL

/** Add money, the gateway checkout and pay online, against the backend and payment stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GatewayTest {
    /**
     * Supplies the activity and the click, type and wait helpers.
     */
    @get:Rule val compose = appRule()
    /**
     * Read after each payment to check balance, txns and ledger.
     */
    private lateinit var u: User

    @Before fun signedIn() {
        Backend.start()
        // The PIN lets wallet-side checkout complete; the 1000 balance is the base of every
        // balance assertion.
        u = Accounts.addUser("Ravi Kumar", "9876543210", "secret-pass", pin = "4321", balance = 1000.0)
        storeSession()
    }

    /**
     * Walks the view tree depth first from the window's decor view and returns the first WebView,
     * or null while the checkout hasn't added one.
     */
    private fun webView(v: View = compose.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /** The payment page shows in the checkout's WebView; the user taps [link] there, and the page ends at the return URL. */
    private fun leavePage(link: String) {
        compose.waitForText("Open payment page")
        compose.click("Open payment page")
        compose.waitFor { webView() != null }
        val web = webView()!!
        // The URL the WebView was last told to load is the gateway page; its order_id must be the
        // newest order.
        val page = shadowOf(web).lastLoadedUrl
        assertEquals(Payments.orders.values.last().id, Uri.parse(page).getQueryParameter("order_id"))
        // Fetches the page's HTML and takes the href of the anchor whose text is link, e.g. Cancel
        // or Pay.
        val href = Regex("<a href=\"([^\"]+)\">$link</a>").find(URL(page).readText())!!.groupValues[1]
        // The href is resolved against the page URL, so a relative link works.
        val leave = URL(URL(page), href).openConnection() as HttpURLConnection
        // Redirects are not followed so that the Location header, the app's return URL, can be
        // read.
        leave.instanceFollowRedirects = false
        val ret = leave.getHeaderField("Location")
        // The WebView never loads the return URL itself; calling both callbacks stands in for its
        // navigation, which is what makes the screen verify the order.
        shadowOf(web).webViewClient.onPageStarted(web, ret, null)
        shadowOf(web).webViewClient.onPageFinished(web, ret)
    }

    private fun addMoney(amount: String) {
        compose.waitForText("Hi, Ravi")
        compose.click("Wallet")
        compose.click("＋ Add Money")
        compose.waitForText("₹1,000")
        compose.type(0, amount)
        // The button label repeats the amount, so it only exists once the amount is typed.
        compose.click("Add ₹$amount")
    }

    @Test fun addMoneyWithinTheLimitsLeavesThePaymentPageUnpaidThenAPaidAnswerCreditsTheWallet() {
        compose.startApp()
        compose.waitForText("Hi, Ravi")
        compose.click("Wallet")
        compose.click("＋ Add Money")
        compose.type(0, "100001")
        // 100001 is one rupee over the upper limit.
        compose.waitForText("Enter an amount from ₹1 to ₹100,000")
        compose.onNodeWithText("Add money").assertIsNotEnabled()
        // The first text field is cleared before retyping, because typing appends.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.type(0, "500")
        compose.click("Add ₹500")
        leavePage("Cancel")
        compose.waitForText("Payment cancelled")
        assertEquals(1000.0, u.balance, 0.0)
        // Done leaves the result so addMoney can start from Home again.
        compose.click("Done")
        // Again; this time the gateway's record says paid (test only), and the return verifies it.
        addMoney("500")
        compose.waitForText("Open payment page")
        // The record is set before leaving, so even the Cancel link returns a verified paid order:
        // 1000 plus 500 gives 1500, and the newest ledger entry is add_money.
        Gateway.records[Payments.orders.values.last().id] = "paid"
        leavePage("Cancel")
        compose.waitForText("₹500 added to your wallet")
        assertEquals(1500.0, u.balance, 0.0)
        assertEquals("add_money", u.ledger[0].kind)
        compose.click("Done")
        compose.waitForText("₹1,500.00")
    }

    /** A booking paid online through a native gateway (Razorpay): its success is verified before the recharge is made. */
    @Test fun onlinePaymentThroughRazorpayIsVerifiedThenTheRechargeIsMade() {
        // Makes the backend offer Razorpay, so checkout launches its activity instead of the
        // WebView page.
        Gateway.offer = "razorpay"
        compose.startApp()
        compose.waitForText("DTH")
        compose.click("DTH")
        compose.click("Select operator")
        compose.click("Airtel Digital TV")
        compose.type(0, "3012345678")
        compose.waitForText("Sunita Sharma")
        compose.click("Checkout")
        compose.waitForText("Pay ₹350")
        compose.click("UPI / Online")
        compose.click("Pay ₹350 online")
        compose.waitForText("Opening secure payment…")
        // Razorpay's checkout activity is launched as an intent; the test only reads it and never
        // runs it.
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(compose.activity).nextStartedActivity.component?.className)
        // As MainActivity's Razorpay listener would, once the gateway has been paid (test only).
        Gateway.records[Payments.orders.values.last().id] = "paid"
        // Success is reported only after the record says paid, because the app verifies it with
        // the backend.
        PgNative.onRazorpaySuccess()
        compose.waitForText("Your booking is confirmed.")
        assertEquals(350.0, u.txns[0].paid_online, 0.0)
        // Paid wholly online, the booking takes nothing from the wallet; the balance rises by 10.5
        // instead of falling by 350.
        assertEquals(1000.0 + 10.5, u.balance, 0.001)
        compose.click("Done")
        compose.waitForText("Hi, Ravi")
    }

    @Test fun payOnlineOpensAnOrderForTheWholeAmountAndTheDeclinedPageFails() {
        // Built outside the app with a pending payment already set, so PayOnlineScreen opens
        // without the booking screens.
        val vm = AppViewModel(RuntimeEnvironment.getApplication())
        vm.pending = PendingPayment("recharge", "Mobile Recharge", "Airtel", listOf("Mobile" to "9876500001"), "AT", "9876500001", 299.0)
        compose.setContent {
            GoterTheme(primaryHex = vm.primaryColor) {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "payonline") {
                    composable("payonline") { PayOnlineScreen(vm, nav) }
                    // The checkout route is the one PayOnlineScreen navigates to with the amount.
                    composable("checkout/{amount}") { CheckoutDestination(vm, nav).Content(this, it) }
                }
            }
        }
        compose.click("Pay ₹299 online")
        compose.waitForText("Open payment page")
        val order = Payments.orders.values.last()
        // The whole 299 goes to the gateway and none to the wallet.
        assertEquals(299.0, order.pgPart, 0.0)
        assertEquals(0.0, order.walletPart, 0.0)
        // No paid record is set, so leaving by Pay returns an unpaid order: declined, with balance
        // and transactions unchanged.
        leavePage("Pay")
        compose.waitForText("Payment declined.")
        assertEquals(1000.0, u.balance, 0.0)
        assertTrue(u.txns.isEmpty())
    }

    /**
     * A minimal main-frame GET with a user gesture, enough for shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test fun gatewayPageLoadsWebPagesHandsOtherSchemesToAppsFallsBackAndReturnsOnce() {
        val activity = compose.activity
        val loading = mutableStateOf(false)
        var returns = 0
        val web = WebView(activity)
        val client = GatewayWebViewClient(activity, loading, { returns++ }, mutableStateOf(false))
        // False lets the WebView load a web URL itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://pay.example/checkout")))
        assertNull(shadowOf(activity).nextStartedActivity)
        // An intent:// link goes to its app as a browsable intent, never to a named component.
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://pay?pa=x#Intent;scheme=upi;package=com.upi.app;component=com.upi.app/.Pay;end")))
        val sent = shadowOf(activity).nextStartedActivity
        // The package from the intent link is kept, but the component is dropped.
        assertEquals("com.upi.app", sent.`package`)
        assertNull(sent.component)
        assertTrue(sent.hasCategory(Intent.CATEGORY_BROWSABLE))
        // With no app to take it, the link's browser_fallback_url loads in the page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://pay#Intent;scheme=upi;S.browser_fallback_url=https%3A%2F%2Fpay.example%2Fqr;end")))
        // The fallback URL is decoded from its percent-encoding before loading.
        assertEquals("https://pay.example/qr", shadowOf(web).lastLoadedUrl)
        val ret = "http://127.0.0.1/api/v1/checkout/return?order_id=ORD1"
        client.onPageStarted(web, ret, null)
        // The return URL sets the loading flag while it is being handled.
        assertTrue(loading.value)
        client.onPageFinished(web, ret)
        // The second finish is a repeat, and onReturn must still have run once.
        client.onPageFinished(web, ret)
        assertFalse(loading.value)
        assertEquals(1, returns)
    }

    @Test fun pgNativeMapsRazorpayCashfreeAndPayuResults() {
        // Each callback appends a status and message pair, so the order of calls below is the
        // order of the list.
        val results = ArrayList<Pair<String, String>>()
        fun start(gateway: String, sdk: PgSdk) =
            PgNative.start(compose.activity, AddMoneyData("ORD1", 100.0, null, null, null, gateway = gateway, sdk = sdk)) { s, m -> results += s to m }
        val rzp = PgSdk(key = "rzp_test", order_id = "order_1", amount = "10000")
        // A Razorpay start without order_id and amount is refused.
        assertFalse(start("razorpay", PgSdk(key = "rzp_test")))
        // Razorpay: code 0 is the user's cancel; a raw JSON description is not shown; a late callback is dropped.
        start("razorpay", rzp); PgNative.onRazorpayError(0, "Payment cancelled by user")
        // The description is JSON, so the generic Payment failed. is reported instead.
        start("razorpay", rzp); PgNative.onRazorpayError(2, "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\"}}")
        // A plain description is reported as it stands; the success arriving after the error adds
        // nothing.
        start("razorpay", rzp); PgNative.onRazorpayError(2, "Card declined by bank"); PgNative.onRazorpaySuccess()
        // Cashfree: "cancel" in the code or the message is a cancel, anything else a failure with its message.
        CFPaymentGatewayService.getInstance().setCheckoutCallback(null)
        // payment_failed is not a cancel, so its message, Insufficient funds, is reported.
        start("cashfree", PgSdk(session = "s1")); PgNative.cashfreeCallback.onPaymentFailure(CFErrorResponse("FAILED", "Insufficient funds", "payment_failed", "x"), "ORD1")
        // USER_CANCELLED contains cancel, so it reports a cancel.
        start("cashfree", PgSdk(session = "s1")); PgNative.cashfreeCallback.onPaymentFailure(CFErrorResponse("FAILED", "Closed", "USER_CANCELLED", "x"), "ORD1")
        // As MainActivity registers it: the stand-in's own answer, a user leaving.
        CFPaymentGatewayService.getInstance().setCheckoutCallback(PgNative.cashfreeCallback)
        // Once registered, the checkout's own answer in stubs arrives through the callback as a
        // cancel, the sixth entry.
        start("cashfree", PgSdk(session = "s1"))
        assertEquals(listOf(
            "CANCELLED" to "Payment cancelled.", "FAILED" to "Payment failed.", "FAILED" to "Card declined by bank",
            "FAILED" to "Insufficient funds", "CANCELLED" to "Payment cancelled.", "CANCELLED" to "Payment cancelled.",
        ), results)
        // PayU: the checkout asks for the order's hash, which the backend signs, then the user leaves.
        results.clear()
        // Switches the offer so the next order is made for PayU.
        Gateway.offer = "payu"
        // The order comes from the backend's add-money call, so it carries PayU's SDK data.
        val order = runBlocking { ApiClient.service.addMoney(mapOf("amount" to 100)) }
        assertTrue(PgNative.start(compose.activity, order) { s, m -> results += s to m })
        // PayU answers asynchronously, after the backend signs the hash, so the test waits for a
        // result.
        compose.waitFor { results.isNotEmpty() }
        assertEquals(listOf("CANCELLED" to "Payment cancelled."), results)
    }
}
