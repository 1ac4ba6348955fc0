/*
 * Flips the shared show flag on tap and draws PasswordVisibilityIcon, so the icon and any field
 * reading show recompose together.
 */
package com.business.goter.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun PasswordVisibilityButton(show: MutableState<Boolean>) {
    val toggle = remember { { show.value = !show.value } }
    IconButton(onClick = toggle) {
        PasswordVisibilityIcon(show)
    }
}
