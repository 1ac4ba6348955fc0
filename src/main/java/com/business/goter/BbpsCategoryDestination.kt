/*
 * Shows the BBPS screen opened at the category named by the route's "cat" argument. Back pops the
 * stack, onNavigate follows the route the screen emits, and pay opens the fixed "pay" route.
 */
package com.business.goter

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.BbpsScreen

/** Wrapper for BBPS category screen with parameter */
class BbpsCategoryDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        BbpsScreen(
            vm,
            onBack = { nav.popBackStack() },
            onNavigate = { nav.navigate(it) },
            onPay = { nav.navigate("pay") },
            initialCat = entry.arguments?.getString("cat"),
        )
    }
}
