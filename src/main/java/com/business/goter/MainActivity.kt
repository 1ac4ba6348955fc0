/*
 * Hosts the app's single activity. It forwards payment gateway results to PgNative, then builds a
 * Compose tree that shows one of three states from AppViewModel: the license lock, the maintenance
 * screen, or the normal app behind an update gate. ApiClient callbacks and a repeating license
 * check set the view-model flags, and Compose recomposes to the matching screen. AppNav owns the
 * route graph and returns to login when loggedIn turns false; UpdateGate draws the app first and
 * may overlay an update dialog based on branding data.
 */
package com.business.goter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.business.goter.data.ApiClient
import com.business.goter.data.LicenseCheck
import com.business.goter.data.PgNative
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.GoterTheme
import com.business.goter.ui.screens.*
import com.business.goter.ui.screens.LicenseLockScreen
import com.business.goter.ui.screens.MaintenanceScreen
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import kotlinx.coroutines.launch

/**
 * Implementing PaymentResultWithDataListener lets Razorpay deliver checkout results to this
 * activity, which passes them on to PgNative.
 */
class MainActivity : FragmentActivity(), PaymentResultWithDataListener {

    override fun onPaymentSuccess(razorpayPaymentId: String?, data: PaymentData?) {
        // Only the fact of success is forwarded; the payment id and PaymentData are dropped here.
        PgNative.onRazorpaySuccess()
    }

    override fun onPaymentError(code: Int, description: String?, data: PaymentData?) {
        // The error code and description are passed through unchanged; PaymentData is dropped.
        PgNative.onRazorpayError(code, description)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register the Cashfree checkout callback with the native payment bridge.
        runCatching { com.cashfree.pg.api.CFPaymentGatewayService.getInstance()
                        .setCheckoutCallback(PgNative.cashfreeCallback) }
        // Both gateway setups are wrapped in runCatching, so an exception from either SDK cannot
        // stop onCreate and the UI still loads.
        runCatching { Checkout.preload(applicationContext) }  // preload the Razorpay checkout
        enableEdgeToEdge()
        setContent {
            // viewModel() here is scoped to the activity, so every screen below shares this one
            // instance.
            val vm: AppViewModel = viewModel()
            val scope = rememberCoroutineScope()
            LaunchedEffect(Unit) {
                // The callbacks capture vm and only set flags; the when block below reacts to
                // those flags on recomposition.
                ApiClient.onLicenseInactive = { vm.licenseLocked = true }
                ApiClient.onMaintenance = { msg -> vm.maintenanceMessage = msg; vm.maintenance = true }
                // Apply a stored lock right away; the license is revalidated every 10 minutes below.
                if (LicenseCheck.locked(applicationContext)) vm.licenseLocked = true
                vm.loadBranding()
                // This loop runs until the effect is cancelled. A true result from check means
                // locked, and the loop only ever sets the lock; clearing it happens only through
                // onRetry. 600_000 ms is ten minutes.
                while (true) { if (LicenseCheck.check(applicationContext)) vm.licenseLocked = true; kotlinx.coroutines.delay(600_000L) }
            }
            GoterTheme(primaryHex = vm.primaryColor) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Branch order sets the priority: a locked license hides maintenance, and
                    // maintenance hides the normal app.
                    when {
                        // License overrides everything (even maintenance).
                        vm.licenseLocked -> LicenseLockScreen(vm.branding?.app_name ?: vm.appName, onRetry = {
                            scope.launch { val locked = LicenseCheck.check(applicationContext, force = true); vm.licenseLocked = locked; if (!locked) vm.loadBranding() }
                        })
                        // Maintenance overlays the app; branding is re-polled every 30 seconds while it lasts.
                        vm.maintenance -> {
                            // The effect starts when this branch enters composition and is
                            // cancelled when it leaves. The loop also exits if maintenance is
                            // false when it is checked again after a 30-second delay.
                            LaunchedEffect(Unit) {
                                while (vm.maintenance) { kotlinx.coroutines.delay(30_000L); vm.loadBranding() }
                            }
                            // Before branding has loaded, the name falls back to vm.appName.
                            MaintenanceScreen(vm.branding?.app_name ?: vm.appName, vm.maintenanceMessage, vm.branding?.support_phone, onRetry = { vm.loadBranding() })
                        }
                        else -> UpdateGate(model = vm, content = { AppNav(model = vm) })
                    }
                }
            }
        }
    }
}

@Composable
internal fun AppNav(model: AppViewModel) {
    val nav = rememberNavController()
    val name = model.branding?.app_name ?: model.appName
    // Logged out after having been logged in → return to Login.
    val prevLogged = remember { mutableStateOf(model.loggedIn) }
    // This effect re-runs whenever loggedIn changes. For example, true→false runs with prevLogged
    // true, so it navigates to login; false→true only records the new value. On the first run
    // prevLogged equals the current value, so nothing navigates.
    LaunchedEffect(model.loggedIn) {
        // popUpTo(0) clears the whole back stack, so Back cannot return to a signed-in screen.
        if (prevLogged.value && !model.loggedIn) nav.navigate("login") { popUpTo(0) }
        prevLogged.value = model.loggedIn
    }
    // Every new NavHost starts at splash.
    NavHost(nav, startDestination = "splash") {
        composable("splash") { SplashScreen(name, model, nav) }
        composable("login") {
            // Clearing the stack on login keeps Back from home from reopening the login screen.
            LoginScreen(model, onLoggedIn = { nav.navigate("home") { popUpTo(0) } }, onForgot = { nav.navigate("forgot") }, onRegister = { nav.navigate("register") })
        }
        composable("register") { RegisterScreen(model, onBack = { nav.popBackStack() }, onEnter = { nav.navigate("home") { popUpTo(0) } }) }
        composable("forgot") { ForgotPasswordDestination(model, nav).Content(this, it) }
        composable("home") { HomeDestination(model, nav).Content(this, it) }
        // The {type}, {cat} and {amount} route arguments reach the destination classes through the
        // back stack entry `it`.
        composable("recharge/{type}") { RechargeDestination(model, nav).Content(this, it) }
        composable("bbps") { BbpsDestination(model, nav).Content(this, it) }
        composable("bbps/{cat}") { BbpsCategoryDestination(model, nav).Content(this, it) }
        composable("payonline") { PayOnlineScreen(model, nav) }
        // onDone pops back to home and keeps it, dropping every screen above it; onUpiTopUp puts
        // its value into the checkout route.
        composable("pay") { PaymentCheckoutScreen(model, onBack = { nav.popBackStack() }, onDone = { nav.popBackStack("home", inclusive = false) }, onUpiTopUp = { nav.navigate("checkout/$it") }) }
        composable("googleplay") { GooglePlayScreen(model, onBack = { nav.popBackStack() }, onCheckout = { nav.navigate("pay") }) }
        composable("addmoney") { AddMoneyScreen(model, nav) }
        composable("checkout/{amount}") { CheckoutDestination(model, nav).Content(this, it) }
        composable("history") { HistoryScreen(onBack = { nav.popBackStack() }) }
        composable("wallet") { WalletScreen(model, onBack = { nav.popBackStack() }, onAddMoney = { nav.navigate("addmoney") }) }
        composable("earnings") { EarningsScreen(onBack = { nav.popBackStack() }) }
        composable("complaints") { ComplaintsScreen(nav) }
        composable("contact") { ContactScreen(model, nav) }
        composable("notifications") { NotificationsScreen(model, onBack = { nav.popBackStack() }) }
        composable("kyc") { KycScreen(nav) }
        composable("referral") { ReferralScreen(model, name, nav) }
        // logout only changes the model; the jump to login comes from the loggedIn effect above.
        composable("profile") { ProfileScreen(onBack = { nav.popBackStack() }, onOpen = { nav.navigate(it) }, onLogout = { model.logout() }) }
    }
}

@Composable
internal fun UpdateGate(model: AppViewModel, content: @Composable () -> Unit) {
    // The content is drawn first so the dialog sits on top of it; with no update info the function
    // returns without a dialog.
    content()
    val u = model.branding?.update ?: return
    val ctx = LocalContext.current
    // Forced needs both the flag and a minimum code above the installed version code.
    val code = remember { PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(ctx.packageName, 0)) }
    // Example: installed code 5, min_code 7 and force true gives forced; with min_code 5 it is not
    // forced, but latest_code 6 still makes it optional.
    val forced = u.force && u.min_code > code
    val optional = u.latest_code > code
    // Optional nudge can be dismissed for this session; forced cannot.
    val dismissed = remember { mutableStateOf(false) }
    // No dialog appears when nothing applies or when an optional update has been dismissed.
    if (!forced && (!optional || dismissed.value)) return
    androidx.compose.material3.AlertDialog(
        onDismissRequest = { if (!forced) dismissed.value = true },
        confirmButton = {
            TextButton({
                val url = u.url
                // A blank URL makes the button do nothing, and a failed launch is swallowed; in
                // both cases no state changes, so the dialog stays open.
                if (!url.isNullOrBlank()) try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Exception) {}
            }) { Text("Update") }
        },
        dismissButton = if (forced) null else ({
            TextButton({ dismissed.value = true }) { Text("Later") }
        }),
        title = { Text(if (forced) "Update required" else "Update available") },
        text = { Text(u.message ?: "A new version is available. Please update to continue.") },
        properties = androidx.compose.ui.window.DialogProperties(
            dismissOnBackPress = !forced,
            dismissOnClickOutside = !forced
        )
    )
}
