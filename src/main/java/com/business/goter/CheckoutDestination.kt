package com.business.goter

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.CheckoutScreen

/** Wrapper for Checkout screen */
class CheckoutDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The route's amount, in whole rupees. onHome pops down to "home" but keeps that entry.
        CheckoutScreen(
            vm,
            amount = entry.arguments?.getString("amount")?.toIntOrNull() ?: 0,
            onBack = { nav.popBackStack() },
            onHome = { nav.popBackStack("home", inclusive = false) },
            requiresPin = true,
        )
    }
}
