/*
 * Host for a run of the app: Android itself can't be had here, so Robolectric starts MainActivity
 * as Android would, against the backend and licence stand-ins, and prints what the first screen
 * shows. Run by the README's start command (mvn test -Dtest=AppHost).
 */
package stubs

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import com.business.goter.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        Backend.start()
        LicenseServer.start()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first screen is the one the licence verdict leaves once it has come in: the licence
        // stand-in refuses, so the app locks (a gate screen offers Retry).
        runCatching { compose.waitUntil(20_000) { "Retry" in texts() } }
        compose.waitForIdle()
        println("=== The app's first screen ===")
        texts().forEach { println(it) }
    }

    private fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }
}
