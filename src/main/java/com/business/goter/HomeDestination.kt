package com.business.goter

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
        HomeScreen(vm, onNavigate = { nav.navigate(it) }, onLogout = {
            vm.logout(); nav.navigate("login") { popUpTo(0) }
        })
    }
}
