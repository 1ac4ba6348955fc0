/*
 * Drives the profile area of the real app against the stub backend and checks both the screen and
 * what the backend stored. Each test adds one user with a balance of 250, signs in through a
 * stored session and opens Profile. Profile rows are tapped by semantics action and dialog fields
 * are filled by index. Results are read from the user record (password and PIN hashes,
 * complaints), from Prefs for the signed-in flag, and from Robolectric's record of started
 * activities for the share and dial intents. Complaints and contact are reached through a home
 * banner added before sign-in.
 */
package com.business.goter

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.business.goter.data.Txn
import com.business.goter.ui.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Accounts
import stubs.Backend
import stubs.User
import stubs.hash

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val compose = appRule()
    /**
     * The stub's record of the signed-in user. Tests add transactions or a KYC status to it before
     * the screen loads, and read its hashes afterwards to see what the backend kept.
     */
    private lateinit var user: User

    @Before fun backend() {
        Backend.start()
        user = Accounts.addUser("Ravi Kumar", "9876543210", "secret-pass", balance = 250.0)
    }

    /**
     * Stores a token, starts the app and waits for the greeting, so Home has loaded before any
     * click. The model is returned for callers that reload branding.
     */
    private fun signedIn(): AppViewModel {
        storeSession()
        val vm = compose.startApp()
        compose.waitForText("Hi, Ravi")
        return vm
    }

    private fun openProfile() {
        signedIn()
        compose.click("Profile")
        // The header line, with two spaces on each side of the dot, marks that the profile screen
        // has loaded.
        compose.waitForText("Customer  ·  9876543210")
    }

    /** Taps a profile row; the lower rows lie below the test's small screen, which doesn't scroll. */
    private fun row(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    /** Fills the open dialog's three fields and presses Update, then waits for the answer. */
    private fun submitDialog(current: String, new: String, confirm: String, answer: String) {
        compose.waitForText("Update")
        // Indexes 0, 1 and 2 are the current secret, the new value and its confirmation, in
        // on-screen order.
        listOf(current, new, confirm).forEachIndexed { i, v -> compose.type(i, v) }
        compose.click("Update")
        // The answer may be a success or an error message, so the same helper serves both
        // outcomes.
        compose.waitForText(answer)
    }

    @Test fun profileShowsTheUserAndChangesThePassword() {
        openProfile()
        row("Change password")
        submitDialog("secret-pass", "new-secret", "new-secret", "Password changed")
        // hash is the stub's own hashing, so equality shows the backend stored the new password.
        assertEquals(hash("new-secret"), user.passwordHash)
    }

    @Test fun shortPasswordIsRefusedByTheBackendAndAWrongCurrentOneKeepsTheUserSignedIn() {
        openProfile()
        row("Change password")
        // The short password matches its confirmation, yet the refusal comes back as the app's
        // generic update failure.
        submitDialog("secret-pass", "short", "short", "Could not update. Check your current password.")
        // The result dialog must be dismissed before the row can be tapped again.
        compose.click("OK")
        row("Change password")
        submitDialog("wrong-pass", "new-secret", "new-secret", "Current password is incorrect")
        // A wrong current password neither signs the user out nor changes the stored hash.
        assertTrue(Prefs.isLoggedIn)
        assertEquals(hash("secret-pass"), user.passwordHash)
    }

    @Test fun pinIsSetWithThePassword() {
        openProfile()
        row("Set PIN")
        submitDialog("secret-pass", "1234", "1234", "PIN set")
        assertEquals(hash("1234"), user.pinHash)
    }

    @Test fun pinMustBeFourMatchingDigitsAndTheCurrentPasswordRight() {
        openProfile()
        row("Set PIN")
        // Three refused attempts in turn: two digits, mismatched entries, then a wrong current
        // password. None of them stores a PIN.
        submitDialog("secret-pass", "12", "12", "PIN must be exactly 4 digits")
        compose.click("OK")
        row("Set PIN")
        submitDialog("secret-pass", "1234", "1235", "PINs do not match")
        compose.click("OK")
        row("Set PIN")
        submitDialog("wrong-pass", "1234", "1234", "Current password/PIN is incorrect")
        assertNull(user.pinHash)
        assertTrue(Prefs.isLoggedIn)
    }

    @Test fun logoutReturnsToLogin() {
        openProfile()
        row("Logout")
        compose.waitForText("MOBILE NUMBER")
        assertFalse(Prefs.isLoggedIn)
    }

    @Test fun cashbackShowsRatesAndWhatSuccessfulPaymentsEarned() {
        // One successful and one failed payment. Only the success, which earned 2.99, may show
        // among the earnings.
        user.txns.add(Txn("R1", null, "9876543210", "Jio", 199.0, 2.99, "SUCCESS", null, Accounts.now()))
        user.txns.add(Txn("R2", null, "9876543211", "Airtel", 299.0, 5.98, "FAILED", null, Accounts.now()))
        openProfile()
        compose.click("Cashback")
        compose.waitForText("1.5%")
        compose.waitForText("₹2.99")
        compose.click("History")
        compose.waitForText("Jio · 9876543210")
        // The failed payment's row must not appear in the history.
        assertEquals(0, compose.count("Airtel · 9876543211"))
    }

    @Test fun kycShowsTheStatus() {
        // The status is stored in lower case and shows upper-cased in the profile row's label.
        user.kycStatus = "verified"
        openProfile()
        compose.click("KYC verification  ·  VERIFIED")
        compose.waitForText("Your KYC is complete.")
    }

    @Test fun referralCodeIsSharedThroughTheChooser() {
        openProfile()
        compose.click("Refer & earn")
        compose.waitForText("Share code")
        // The code arrives after the sheet opens, so the test waits for the mobile number, which
        // serves as the referral code.
        compose.waitFor { compose.count("9876543210") > 0 }
        compose.click("Share code")
        // Robolectric records the started intent instead of launching it. The share goes out
        // wrapped in a chooser whose EXTRA_INTENT holds the text.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("referral code 9876543210"))
    }

    /** Complaints and contact have no entry in the app's own screens: a home banner links to them. */
    private fun openByBanner(route: String) {
        // The banner's title and link are both the route, so it can be found by that content
        // description and leads to that route.
        Accounts.banners += mapOf("image" to null, "title" to route, "link" to route)
        // Branding is reloaded after sign-in so that Home shows the added banner.
        signedIn().loadBranding()
        compose.waitFor { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription(route)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(route).performClick()
    }

    @Test fun complaintIsRaisedAndTheBackendsAnswerShown() {
        openByBanner("complaints")
        compose.waitForText("Describe the issue")
        // Field 0 is the subject and field 1 the description; the subject is what the backend
        // stores.
        compose.type(0, "Recharge not received")
        compose.type(1, "My recharge of 199 did not arrive")
        compose.click("Submit")
        // The backend's reply, with the complaint's number, is shown as it comes.
        compose.waitForText("Complaint #1 registered. We'll get back to you soon.")
        assertEquals("Recharge not received", user.complaints.single()["subject"])
    }

    @Test fun emptyComplaintCannotBeSent() {
        openByBanner("complaints")
        compose.waitForText("Describe the issue")
        // Only the description is filled. With the subject empty, Submit stays disabled.
        compose.type(1, "  ok  ")
        compose.onNodeWithText("Submit").assertIsNotEnabled()
    }

    @Test fun contactShowsTheSupportNumberAndDialsIt() {
        openByBanner("contact")
        compose.waitForText("Customer support")
        compose.waitForText("+91 80000 00000")
        compose.click("Call support")
        // Call support starts ACTION_DIAL, so only the dialler opens. The URI's scheme-specific
        // part carries the number as displayed, spaces included.
        val dial = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+91 80000 00000", dial.data!!.schemeSpecificPart)
    }
}
