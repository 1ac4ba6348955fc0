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
        it: NavBackStackEntry,
    ) {
        // Inside onNavigate, `it` is that lambda's own route argument. It shadows the back-stack
        // entry parameter of the same name.
        BbpsScreen(vm, onBack = { nav.popBackStack() }, onNavigate = { nav.navigate(it) }, onPay = { nav.navigate("pay") })
    }
}
