/*
 * Covers the ways into and out of the app against the stub backend: password, four-digit PIN,
 * one-time code, fingerprint unlock of a stored session, registration, password reset, logout and
 * an expired session. Each test adds one user with a password, a PIN and a balance of 250, then
 * drives the real app from its start. The login screen is recognised by its mobile-number label
 * and Home by the greeting. Login modes are switched in the stub's branding, which is then
 * reloaded. Sessions are checked through Prefs, or by building a fresh model, which reads what was
 * kept.
 */
package com.business.goter

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.business.goter.ui.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.Accounts
import stubs.Backend

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val compose = appRule()

    @Before fun backend() {
        Backend.start()
        Accounts.addUser("Ravi Kumar", "9876543210", "secret-pass", pin = "4321", balance = 250.0)
    }

    private fun signInWithPassword(password: String = "secret-pass") {
        // Field 0 is the mobile and field 1 the password on the login screen.
        compose.waitForText("MOBILE NUMBER")
        compose.type(0, "9876543210")
        compose.type(1, password)
        compose.click("Sign in")
    }

    @Test fun splashSendsSignedOutUserToLoginAndPasswordSignInReachesHome() {
        compose.startApp()
        signInWithPassword()
        compose.waitForText("Hi, Ravi")
        compose.waitForText("₹250.00")
        // The app's next start (a new model) finds the session kept.
        assertTrue(AppViewModel(RuntimeEnvironment.getApplication()).loggedIn)
    }

    @Test fun withoutKeepMeSignedInTheSessionEndsWithTheApp() {
        compose.startApp()
        // The box starts ticked, as the previous test keeps the session without touching it, so
        // this click switches it off.
        compose.click("Keep me signed in")
        signInWithPassword()
        compose.waitForText("Hi, Ravi")
        assertFalse(AppViewModel(RuntimeEnvironment.getApplication()).loggedIn)
    }

    @Test fun splashSendsStoredSessionHome() {
        storeSession()
        compose.startApp()
        compose.waitForText("Hi, Ravi")
    }

    @Test fun wrongPasswordShowsTheBackendsMessage() {
        compose.startApp()
        signInWithPassword("wrong-pass")
        compose.waitForText("Invalid mobile number or password")
        // Home must not show after the refusal.
        assertEquals(0, compose.count("Hi, Ravi"))
    }

    @Test fun fourDigitPinSignsInAtOnce() {
        compose.startApp()
        compose.waitForText("PIN")
        compose.click("PIN")
        // The +91 of a pasted number is the prefix the field shows.
        compose.type(0, "+91 98765 43210")
        // Four digits sign the user in with no button press.
        compose.type(1, "4321")
        compose.waitForText("Hi, Ravi")
    }

    @Test fun oneTimeCodeSignIn() {
        // This branding field switches login to one-time codes; reloading branding after start
        // applies it.
        Backend.branding.addProperty("login_mode", "otp")
        compose.startApp().loadBranding()
        compose.waitForText("Send OTP")
        compose.type(0, "9876543210")
        compose.click("Send OTP")
        compose.waitForText("Test mode — use 123456")
        // Field 1 is the code, and a wrong one is tried first.
        compose.type(1, "111111")
        compose.click("Verify")
        compose.waitForText("Invalid or expired OTP")
        // The code is replaced rather than typed, since typing would append to the wrong code.
        compose.onAllNodes(androidx.compose.ui.test.hasSetTextAction())[1].performTextReplacement("123456")
        compose.click("Verify")
        compose.waitForText("Hi, Ravi")
    }

    @Test fun fingerprintUnlocksTheSavedSessionAndCanBeSwitchedOff() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's biometric manager is told the device can authenticate, so the app offers
        // fingerprint unlock.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        storeSession()
        Prefs.biometricEnabled = true
        val vm = compose.startApp()
        // The saved session waits behind the fingerprint prompt, which opens by itself.
        compose.waitForText("Unlock with fingerprint")
        // The model stays signed out until the prompt succeeds.
        assertFalse(vm.loggedIn)
        compose.click("Enable fingerprint unlock")
        // Switching the option off clears the flag at once, yet the prompt already open can still
        // unlock this time.
        assertFalse(Prefs.biometricEnabled)
        compose.waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // The successful authentication is delivered on the main thread.
        compose.runOnUiThread { ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
        compose.waitForText("Hi, Ravi")
    }

    @Test fun registerEntersTheApp() {
        compose.startApp()
        compose.waitForText("New user? ")
        compose.click("Create an account")
        compose.waitForText("FULL NAME")
        // Fields in order: name, mobile, email, password, confirmation, and a referrer's mobile.
        listOf("Asha Rao", "+91 90000 00001", "asha@example.com", "long-password", "long-password", "9876543210").forEachIndexed { i, v -> compose.type(i, v) }
        compose.click("Create account")
        compose.waitForText("Hi, Asha")
        // The account is stored under the mobile without its +91 prefix and spaces, and the
        // referrer is recorded.
        assertEquals("9876543210", Accounts.users["9000000001"]!!.referrer)
    }

    @Test fun registerWhereSignInIsByCodeAsksForTheCode() {
        Backend.branding.addProperty("login_mode", "otp")
        compose.startApp().loadBranding()
        compose.waitForText("New user? ")
        compose.click("Create an account")
        compose.waitForText("FULL NAME")
        listOf("Asha Rao", "9000000001", "asha@example.com", "long-password", "long-password").forEachIndexed { i, v -> compose.type(i, v) }
        compose.click("Create account")
        // In code mode, registration reports success instead of entering the app.
        compose.waitForText("Registration successful")
    }

    @Test fun registerChecksTheFormBeforeAsking() {
        compose.startApp()
        compose.waitForText("New user? ")
        compose.click("Create an account")
        compose.waitForText("FULL NAME")
        // The email lacks an @, so the form refuses it before any request and no account is
        // created.
        listOf("Asha Rao", "9000000001", "asha-example.com", "long-password", "long-password").forEachIndexed { i, v -> compose.type(i, v) }
        compose.click("Create account")
        compose.waitForText("Enter a valid email")
        assertFalse(Accounts.users.containsKey("9000000001"))
    }

    @Test fun forgottenPasswordIsResetWithACode() {
        compose.startApp()
        compose.waitForText("Forgot?")
        compose.click("Forgot?")
        compose.waitForText("Send code")
        compose.type(0, "9876543210")
        compose.click("Send code")
        compose.waitForText("Test mode — use 123456")
        // Once the code is sent the screen changes: field 0 is now the code and field 1 the new
        // password.
        compose.type(0, "123456")
        compose.type(1, "new-secret-pass")
        compose.click("Reset password")
        compose.waitForText("MOBILE NUMBER")
        // The new password then works on the login screen.
        signInWithPassword("new-secret-pass")
        compose.waitForText("Hi, Ravi")
    }

    @Test fun logoutReturnsToLogin() {
        compose.startApp()
        signInWithPassword()
        compose.waitForText("Hi, Ravi")
        // Home's log-out icon is found by its content description.
        compose.onNodeWithContentDescription("Log out").performClick()
        compose.waitForText("MOBILE NUMBER")
        assertFalse(Prefs.isLoggedIn)
    }

    @Test fun expiredSessionReturnsToLogin() {
        val vm = compose.startApp()
        signInWithPassword()
        compose.waitForText("Hi, Ravi")
        // Ending the stub's sessions makes the stored token stale. The next dashboard load sends
        // the app back to login and clears the signed-in flag.
        Accounts.endSessions()
        vm.loadDashboard()
        compose.waitForText("MOBILE NUMBER")
        assertFalse(Prefs.isLoggedIn)
    }
}
