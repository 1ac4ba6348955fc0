/*
 * Shows the BBPS screen with no starting category. Back pops the stack, onNavigate goes to
 * whatever route the screen passes, and pay always opens the "pay" route.
 */
package com.business.goter

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.BbpsScreen

/** Wrapper for BBPS screen */
class BbpsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        BbpsScreen(vm, onBack = { nav.popBackStack() }, onNavigate = { nav.navigate(it) }, onPay = { nav.navigate("pay") })
    }
}
