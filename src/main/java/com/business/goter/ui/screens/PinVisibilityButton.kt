/*
 * Flips the shared show flag on tap and draws PinVisibilityIcon; the remembered toggle negates
 * whatever show currently holds.
 */
package com.business.goter.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun PinVisibilityButton(show: MutableState<Boolean>) {
    val toggle = remember { { show.value = !show.value } }
    IconButton(onClick = toggle) {
        PinVisibilityIcon(show)
    }
}
