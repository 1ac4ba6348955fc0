package com.business.goter

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.core.content.pm.PackageInfoCompat

import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.*

@Composable
fun AppNav(model: AppViewModel) {
    val nav = rememberNavController()
    // The branding name, when present, wins over the model's own name.
    val name = model.branding?.app_name ?: model.appName
    // Logged out after having been logged in → return to Login.
    val prevLogged = remember { mutableStateOf(model.loggedIn) }
    LaunchedEffect(model.loggedIn) {
        // Only a true-to-false change navigates, so starting logged out does nothing here.
        // popUpTo(0) clears the whole back stack, so Back cannot return to signed-in screens.
        if (prevLogged.value && !model.loggedIn) nav.navigate("login") { popUpTo(0) }
        // Updated after the check so the next change compares against this value.
        prevLogged.value = model.loggedIn
    }
    NavHost(nav, startDestination = "splash") {
        composable("splash") { SplashScreen(name, model, nav) }
        composable("login") {
            LoginScreen(model, onLoggedIn = { nav.navigate("home") { popUpTo(0) } }, onForgot = { nav.navigate("forgot") }, onRegister = { nav.navigate("register") })
        }
        composable("register") { RegisterScreen(model, onBack = { nav.popBackStack() }, onEnter = { nav.navigate("home") { popUpTo(0) } }) }
        composable("forgot") { ForgotPasswordDestination(model, nav).Content(this, it) }
        composable("home") { HomeDestination(model, nav).Content(this, it) }
        composable("recharge/{type}") { RechargeDestination(model, nav).Content(this, it) }
        composable("bbps") { BbpsDestination(model, nav).Content(this, it) }
        composable("bbps/{cat}") { BbpsCategoryDestination(model, nav).Content(this, it) }
        composable("payonline") { PayOnlineScreen(model, nav) }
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
        composable("profile") { ProfileScreen(onBack = { nav.popBackStack() }, onOpen = { nav.navigate(it) }, onLogout = { model.logout() }) }
    }
}

@Composable
fun UpdateGate(model: AppViewModel, content: @Composable () -> Unit) {
    // Content is always drawn first, so the dialog overlays it and every early return still leaves
    // the app visible.
    content()
    val u = model.branding?.update ?: return
    val ctx = LocalContext.current
    // Forced needs both the flag and a minimum code above the installed version code.
    val code = remember { PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(ctx.packageName, 0)) }
    val forced = u.force && u.min_code > code
    val optional = u.latest_code > code
    // Optional nudge can be dismissed for this session; forced cannot.
    val dismissed = remember { mutableStateOf(false) }
    if (!forced && (!optional || dismissed.value)) return
    androidx.compose.material3.AlertDialog(
        onDismissRequest = { if (!forced) dismissed.value = true },
        confirmButton = {
            TextButton({
                val url = u.url
                // A blank URL makes the button do nothing. A failed launch is swallowed and the
                // dialog stays open, and a forced prompt stays up.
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
