package com.business.goter

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.platform.LocalContext
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.HomeScreen

/** Wrapper for Home screen */
class HomeDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The view model is logged out before navigating, and popUpTo(0) clears the whole back
        // stack so Back cannot reach signed-in screens.
        val ctx = LocalContext.current
        // Banner links may be web addresses, which open in the browser; the rest are app routes.
        HomeScreen(vm, onOpen = { if (it.startsWith("http")) ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) else nav.navigate(it) }, onLogout = {
            vm.logout(); nav.navigate("login") { popUpTo(0) }
        })
    }
}
