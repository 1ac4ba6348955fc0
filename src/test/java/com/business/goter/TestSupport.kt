package com.business.goter

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.business.goter.data.ApiClient
import com.business.goter.ui.AppViewModel
import kotlinx.coroutines.runBlocking
import com.business.goter.ui.GoterTheme
import org.robolectric.RuntimeEnvironment
import stubs.Backend

fun ComposeTestRule.count(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().size

/** Waits for [text] to show; on a timeout the screen's tree is printed, to tell what showed instead. */
fun ComposeTestRule.waitForText(text: String) =
    try { waitUntil(15_000) { count(text) > 0 } } catch (e: Throwable) { runCatching { println(onRoot().printToString()) }; throw e }

/** Waits for [done], letting the main thread run what the app posts to it meanwhile. */
fun ComposeTestRule.waitFor(done: () -> Boolean) = waitUntil(15_000) { waitForIdle(); done() }

/** Clicks the node showing [text] once it shows, scrolled into view first where it lies in a scrolling list. */
fun ComposeTestRule.click(text: String) {
    waitForText(text)
    onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
}

/** Types [text] into the [index]th text field on screen. */
fun ComposeTestRule.type(index: Int, text: String) = onAllNodes(hasSetTextAction())[index].apply { runCatching { performScrollTo() } }.performTextInput(text)

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<FragmentActivity>, FragmentActivity>

/**
 * A FragmentActivity to host the app. Compose runs effects on the main thread, as on a device (the
 * test default resumes them on whichever thread a network call ends on); a delay waits in real
 * time, then resumes on the main thread.
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
fun appRule(): AppRule = createAndroidComposeRule<FragmentActivity>(effectContext = MainThread)

private object MainThread : CoroutineDispatcher() {
    private val main = Handler(Looper.getMainLooper())
    override fun dispatch(context: CoroutineContext, block: Runnable) { main.post(block) }
}

/** Stores a session of the backend stand-in's user, as a sign-in does: the app then opens on Home. */
fun storeSession(mobile: String = "9876543210", password: String = "secret-pass") {
    Prefs.init(RuntimeEnvironment.getApplication())
    Prefs.token = runBlocking { ApiClient.service.login(mapOf("mobile" to mobile, "password" to password)).token }
}

/**
 * Starts the app behind the licence check, as MainActivity composes it once the check has passed:
 * the real AppViewModel and AppNav, against the backend stand-in. Backend state set before this
 * call (users, branding) is what the app meets.
 */
fun AppRule.startApp(): AppViewModel {
    val vm = AppViewModel(RuntimeEnvironment.getApplication())
    setContent { GoterTheme(primaryHex = vm.primaryColor) { UpdateGate(model = vm, content = { AppNav(model = vm) }) } }
    return vm
}
