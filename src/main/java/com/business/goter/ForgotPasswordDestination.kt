/*
 * Shows the forgot-password screen, where back and dismiss both pop the current entry and return
 * to the screen beneath it.
 */
package com.business.goter

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.ForgotPasswordScreen

/** Wrapper for ForgotPassword screen */
class ForgotPasswordDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both callbacks act the same, so the screen's choice between them doesn't affect
        // navigation.
        ForgotPasswordScreen(vm, onBack = { nav.popBackStack() }, onDismiss = { nav.popBackStack() })
    }
}
