/*
 * Checks the gates in front of the app. One test launches the real MainActivity against a licence
 * server that refuses, and expects the lock screen to stay after Retry sends a new request. The
 * other class composes the maintenance screen and update gate around AppNav, routing ApiClient's
 * licence and maintenance callbacks into the model. It triggers each gate by changing the stub's
 * branding answer and reloading it.
 */
package com.business.goter

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.business.goter.data.ApiClient
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.GoterTheme
import com.business.goter.ui.screens.MaintenanceScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.Backend
import stubs.LicenseServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * An empty rule, since Robolectric builds and starts the activity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun startShowsLicenceLockAndRetryAsksAgain() {
        Backend.start()
        LicenseServer.start()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitForText("App locked")
        // The request count is taken before Retry, so the wait below can see a new request arrive.
        val asked = LicenseServer.requests.get()
        compose.click("Retry")
        compose.waitFor { LicenseServer.requests.get() > asked }
        compose.waitForText("App locked")
    }
}

/** The gates behind the licence check, wired as MainActivity wires them. */
@RunWith(RobolectricTestRunner::class)
class StartGatesTest {
    @get:Rule val compose = appRule()
    private lateinit var vm: AppViewModel

    @Before fun behindLicence() {
        Backend.start()
        vm = AppViewModel(RuntimeEnvironment.getApplication())
        // These hooks turn backend answers into model state; MainActivity sets the same hooks.
        ApiClient.onLicenseInactive = { vm.licenseLocked = true }
        ApiClient.onMaintenance = { msg -> vm.maintenanceMessage = msg; vm.maintenance = true }
        compose.setContent {
            GoterTheme(primaryHex = vm.primaryColor) {
                if (vm.maintenance) MaintenanceScreen(vm.appName, vm.maintenanceMessage, vm.branding?.support_phone, onRetry = { vm.loadBranding() })
                else UpdateGate(model = vm, content = { AppNav(model = vm) })
            }
        }
    }

    @Test fun maintenanceAnswerShowsItsMessageUntilBrandingLoadsAgain() {
        Backend.maintenanceMessage = "Back by 6 pm"
        vm.loadBranding()
        compose.waitForText("Back by 6 pm")
        // With the message cleared, Retry reloads branding, and the app's name shows once
        // maintenance ends.
        Backend.maintenanceMessage = null
        compose.click("Retry")
        compose.waitFor { !vm.maintenance }
        compose.waitForText("Goter")
    }

    @Test fun inactiveLicenceAnswerLocksTheApp() {
        Backend.licenseInactive = true
        vm.loadBranding()
        // Only the model flag is checked, as this content has no lock screen.
        compose.waitFor { vm.licenseLocked }
    }

    @Test fun forcedUpdateOffersNoWayPast() {
        Backend.branding.add("update", Backend.gson.toJsonTree(mapOf("force" to true, "min_code" to 2, "latest_code" to 3)))
        vm.loadBranding()
        compose.waitForText("Update required")
        // A forced update offers no Later button.
        assertEquals(0, compose.count("Later"))
    }

    @Test fun optionalUpdateOffersLater() {
        Backend.branding.add("update", Backend.gson.toJsonTree(mapOf("latest_code" to 2)))
        vm.loadBranding()
        compose.waitForText("Update available")
        compose.click("Later")
        // Lets the dismissal settle before counting.
        compose.waitForIdle()
        assertEquals(0, compose.count("Update available"))
    }

    @Test fun updateForThisVersionIsNotOffered() {
        Backend.branding.add("update", Backend.gson.toJsonTree(mapOf("force" to true, "min_code" to 1, "latest_code" to 1)))
        vm.loadBranding()
        // Waiting for branding and then for idle gives the gate its chance to show. Codes of 1
        // bring no dialog, while min_code 2 with force brings a required update.
        compose.waitFor { vm.branding != null }
        compose.waitForIdle()
        assertEquals(0, compose.count("Update required") + compose.count("Update available"))
    }
}
