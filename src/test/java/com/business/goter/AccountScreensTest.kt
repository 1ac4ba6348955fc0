/*
 * Drives the signed-in screens (Home, History, Wallet and Notifications) under Robolectric against
 * the Backend in stubs. Each test seeds the user made before it with transactions, ledger entries
 * or banners, stores a session and starts the app, then clicks and types through Compose
 * semantics. Seeding has to come before signedIn or openHistory, because the screens load their
 * data when they open. Checks mostly go through shown, which proves both which texts appear and
 * which do not. Adding to Backend.failing late in a test makes one endpoint fail after a good
 * load.
 */
package com.business.goter

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import com.business.goter.data.Ledger
import com.business.goter.data.Txn
import com.business.goter.ui.AppViewModel
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Accounts
import stubs.Backend
import stubs.User

/** An ISO time [days] days back, in the form the backend writes. */
private fun daysAgo(days: Long) = Accounts.now().replaceRange(0, 10, LocalDate.now().minusDays(days).toString())

/**
 * Builds a transaction whose operator reference is OP- plus the ref and whose number is 98765 plus
 * the ref, so TX1 gives OP-TX1 and 98765TX1; tests find rows by the operator name.
 */
private fun txn(ref: String, operator: String, status: String, amount: Double, days: Long = 0) =
    Txn(ref, "OP-$ref", "98765$ref", operator, amount, 0.0, status, null, daysAgo(days))

/** Home, History, Wallet and Notifications of a signed-in user, seeded in the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    // The rule supplies the activity and the click, type, count and wait helpers the tests use
    // below.
    @get:Rule val compose = appRule()
    // Made again before each test; tests add to its txns, ledger and complaints directly and read
    // them back to check what the backend recorded.
    private lateinit var u: User

    @Before fun backend() {
        Backend.start()
        // The 500 balance is the base of later figures: 500 less 210 is Home's ₹290.00, and 500
        // less 199 and 50 plus 20 is Wallet's ₹271.00.
        u = Accounts.addUser("Ravi Kumar", "9876543210", "secret-pass", balance = 500.0)
    }

    // The session is stored before start so the app opens on Home rather than login; the view
    // model is returned so a test can wait on its state.
    private fun signedIn(): AppViewModel {
        storeSession()
        return compose.startApp()
    }

    /** Scrolls Home's list (the first scrolling list; the banner pager comes later) to [text]. */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))

    // Keeps the given texts that have at least one node, in argument order rather than screen
    // order, so comparing the result with a list checks both the texts present and those absent.
    private fun shown(vararg texts: String) = texts.filter { compose.count(it) > 0 }

    // The seeds go in before sign-in because History loads them when it opens.
    private fun openHistory(vararg seed: Txn) {
        u.txns.addAll(seed)
        signedIn()
        compose.waitForText("Hi, Ravi")
        compose.click("History")
        compose.waitForText("Volume")
        // Waiting for the last seed's operator makes sure the list, not just the summary, has
        // arrived.
        compose.waitFor { compose.count(seed.last().operator!!) > 0 }
    }

    // Six successes of 10 to 60 sum to 210, matched by one wallet debit of 210, so Home shows
    // ₹290.00 and today's figures are 6 for 210. Adding at index 0 puts Operator 6 first, and Home
    // lists only five, so Operator 1 never appears.
    @Test fun homeShowsFiguresNewsBannerTilesLastFiveAndReferThenBottomBarOpensHistoryAndWallet() {
        (1..6).forEach { u.txns.add(0, txn("T$it", "Operator $it", "SUCCESS", 10.0 * it)) }
        u.post(-210.0, "recharge", "Recharges", null)
        Accounts.banners += mapOf("image" to "http://127.0.0.1:9/banner.png", "title" to "Festive offer", "link" to null)
        val vm = signedIn()
        compose.waitForText("₹290.00")
        compose.waitFor { vm.dashboard?.today?.count == 6 && vm.dashboard?.today?.amount == 210.0 }
        compose.waitForText("Recharge, bill payment and Google Play codes are live.")
        // The banner is found by its title, which serves as its content description.
        compose.onNodeWithContentDescription("Festive offer").assertExists()
        scrollTo("Google Play")
        assertEquals(listOf("Recharge", "DTH", "Bill Pay", "Google Play"), shown("Recharge", "DTH", "Bill Pay", "Google Play"))
        scrollTo("Operator 2")
        assertEquals(listOf("Operator 6", "Operator 5", "Operator 4", "Operator 3", "Operator 2"), shown(*(6 downTo 1).map { "Operator $it" }.toTypedArray()))
        scrollTo("Refer & Earn")

        compose.click("History")
        // History's chip counts all six successes, not only the five Home lists.
        compose.waitForText("Success 6")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Home")
        compose.click("Wallet")
        compose.waitForText("TOTAL BALANCE")
        compose.waitForText("Recharges")
    }

    @Test fun historyListsWithSummaryCopiesReferenceSharesReceiptPngAndRaisesComplaint() {
        openHistory(txn("TX1", "Airtel", "SUCCESS", 199.0), txn("TX2", "Jio", "FAILED", 50.0, 1))
        compose.waitFor { compose.count("₹199.00") == 2 } // the card and the volume, of successes only
        compose.waitForText("Failed 1")
        compose.click("Airtel")
        // The first Copy button is the reference's, so the clipboard must hold TX1.
        compose.onAllNodesWithContentDescription("Copy")[0].performScrollTo().performClick()
        val clip = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("TX1", clip.primaryClip!!.getItemAt(0).text.toString())

        compose.click("Share")
        // Share starts a chooser; the send intent it wraps must carry a PNG through the app's file
        // provider, and the cached receipt file must not be empty.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.business.goter.appfileprovider", uri.authority)
        assertTrue(File(compose.activity.cacheDir, "shared/receipt.png").length() > 0)

        compose.click("Complaint")
        compose.waitForText("Raise a complaint")
        // Field 1 is the complaint text; the toast and a single complaint keyed to TX1 confirm the
        // submit, and the dialog must then be gone.
        compose.type(1, "Recharge not received")
        compose.click("Submit")
        compose.waitFor { ShadowToast.getTextOfLatestToast() == "Complaint registered." }
        assertEquals("TX1", u.complaints.single()["transactionRef"])
        assertEquals(0, compose.count("Raise a complaint"))
    }

    // Seeds lie 0, 6, 7, 29 and 30 days back: Today keeps day 0, 7D keeps days 0 and 6, and 30D
    // keeps days 0 to 29, so Tata at day 30 is never in a period.
    @Test fun historyPeriodsStatusAndSearch() {
        openHistory(
            txn("TX1", "Airtel", "SUCCESS", 10.0), txn("TX2", "Jio", "REFUNDED", 10.0, 6),
            txn("TX3", "Vi", "FAILED", 10.0, 7), txn("TX4", "BSNL", "PENDING", 10.0, 29), txn("TX5", "Tata", "SUCCESS", 10.0, 30),
        )
        val all = arrayOf("Airtel", "Jio", "Vi", "BSNL", "Tata")
        // The Failed chip counts REFUNDED together with FAILED, hence 2, showing Jio and Vi.
        compose.click("Failed 2")
        assertEquals(listOf("Jio", "Vi"), shown(*all))
        compose.click("All 5")
        // Search ignores case: tx4 finds BSNL's TX4.
        compose.type(0, "tx4")
        assertEquals(listOf("BSNL"), shown(*all))
        compose.onNodeWithText("tx4").performTextClearance()
        compose.click("Today")
        compose.waitFor { shown(*all) == listOf("Airtel") }
        compose.click("7D")
        compose.waitFor { shown(*all) == listOf("Airtel", "Jio") }
        compose.click("30D")
        compose.waitFor { shown(*all) == listOf("Airtel", "Jio", "Vi", "BSNL") }
        // A period that fails to load says so, and shows neither the last period's list nor its count.
        Backend.failing += "history"
        compose.click("Today")
        compose.waitForText("Could not load transactions")
        // All 4 would be the 30D count carried over from the last good load.
        assertEquals(listOf<String>(), shown(*all, "All 4"))
    }

    @Test fun complaintNeedsFiveCharactersAndShowsTheBackendsRefusal() {
        openHistory(txn("TX1", "Airtel", "SUCCESS", 199.0))
        compose.click("Airtel")
        compose.click("Complaint")
        // Three characters leave Submit off.
        compose.type(1, "bad")
        compose.onNodeWithText("Submit").assertIsNotEnabled()
        // Emptying the user's transactions makes the backend refuse the complaint, so its own
        // message is shown and nothing is stored.
        u.txns.clear()
        // Typing appends, so the text becomes "bad one", seven characters, which is past the five
        // needed.
        compose.type(1, " one")
        compose.onNodeWithText("Submit").assertIsEnabled().performClick()
        compose.waitForText("No transaction with reference TX1")
        assertTrue(u.complaints.isEmpty())
    }

    @Test fun walletShowsBalanceInOutLedgerSearchAndTypeFilter() {
        u.post(-199.0, "recharge", "Airtel recharge", "TX1", via = "pg")
        u.post(-50.0, "recharge", "Jio recharge", "TX2")
        u.post(20.0, "cashback", "Reward on TX1", "CB1")
        signedIn()
        compose.waitForText("Hi, Ravi")
        compose.click("Wallet")
        // Money in is 500 plus 20, ₹520.00; money out is 199 plus 50, ₹249.00; both sit beside the
        // ₹271.00 balance.
        compose.waitForText("₹271.00")
        compose.waitForText("₹520.00")
        compose.waitForText("₹249.00")
        compose.waitForText("TODAY")
        val all = arrayOf("Opening balance", "Airtel recharge", "Jio recharge", "Reward on TX1")
        // tx1 matches the debit with reference TX1 and the cashback whose text names TX1.
        compose.type(0, "tx1")
        assertEquals(listOf("Airtel recharge", "Reward on TX1"), shown(*all))
        compose.onNodeWithText("tx1").performTextClearance()
        // Only the entry posted with via pg counts as a PG recharge.
        compose.click("PG Recharges")
        assertEquals(listOf("Airtel recharge"), shown(*all))
        compose.click("Money In")
        assertEquals(listOf("Opening balance", "Reward on TX1"), shown(*all))
    }

    @Test fun walletTodayYesterdayAndLast30DaysEachTakeTheirOwnDays() {
        // The entries are 1, 29 and 30 days back, while the opening balance is today. Last 30 days
        // keeps days 0 to 29, so Entry 30 drops out.
        listOf(1L, 29L, 30L).forEach { d -> u.ledger.add(Ledger(0, "credit", 1.0, 0.0, "Entry $d", null, daysAgo(d), "topup", null, "Entry $d")) }
        signedIn()
        compose.waitForText("Hi, Ravi")
        compose.click("Wallet")
        val all = arrayOf("Opening balance", "Entry 1", "Entry 29", "Entry 30")
        compose.waitFor { shown(*all).size == 4 }
        // The range chips lie below the small test screen in a sideways row, which performScrollTo
        // doesn't bring up: the page is scrolled itself.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 300f) }
        compose.click("Today")
        compose.waitFor { shown(*all) == listOf("Opening balance") }
        compose.click("Yesterday")
        compose.waitFor { shown(*all) == listOf("Entry 1") }
        compose.click("Last 30 days")
        compose.waitFor { shown(*all) == listOf("Opening balance", "Entry 1", "Entry 29") }
        // A range that fails to load says so in place of the last range's rows.
        Backend.failing += "ledger"
        compose.click("Today")
        compose.waitForText("Could not load transactions. Check your connection and try again.")
        assertEquals(listOf<String>(), shown(*all))
    }

    @Test fun notificationsFromHistoryAndLedgerMarkHistorysCountSeen() {
        u.txns.add(txn("TX1", "Airtel", "SUCCESS", 199.0))
        u.txns.add(txn("TX2", "Jio", "REFUNDED", 50.0, 1))
        // Nothing in the app links to the notifications; a home banner may name any route.
        Accounts.banners += mapOf("image" to "http://127.0.0.1:9/banner.png", "title" to "Your updates", "link" to "notifications")
        signedIn()
        compose.waitFor { compose.onAllNodesWithContentDescription("Your updates").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Your updates").performClick()
        compose.waitForText("Recharge successful")
        assertEquals(listOf("Recharge successful", "Amount refunded", "Wallet credited"), shown("Recharge successful", "Amount refunded", "Wallet credited", "Recharge failed"))
        // After the screen shows, the seen count equals the two history transactions. The refunded
        // one appears as Amount refunded rather than Recharge failed, and the ledger's credit
        // gives Wallet credited.
        assertEquals(2, Prefs.notifSeen)
    }
}
