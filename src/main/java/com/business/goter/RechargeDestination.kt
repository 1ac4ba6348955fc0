/*
 * Chooses between the DTH screen and the general recharge screen from the route's "type" argument.
 * Either screen opens the "pay" route when the user proceeds.
 */
package com.business.goter

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.DthScreen
import com.business.goter.ui.screens.RechargeScreen

/** Wrapper for Recharge screen */
class RechargeDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing argument falls back to "Mobile", which shows RechargeScreen.
        val type = entry.arguments?.getString("type") ?: "Mobile"
        // Case is ignored, so "dth" also opens DthScreen. Any other value, such as "Gas", goes
        // unchanged to RechargeScreen.
        if (type.equals("DTH", ignoreCase = true)) {
            DthScreen(vm, onBack = { nav.popBackStack() }, onCheckout = { nav.navigate("pay") })
        } else {
            RechargeScreen(vm, type, onBack = { nav.popBackStack() }, onPay = { nav.navigate("pay") })
        }
    }
}
