/*
 * Picks the eye icon from the shared show flag: VisibilityOff while the secret is shown,
 * Visibility while masked; contentDescription is null, so accessibility services get no label.
 */
package com.business.goter.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun PasswordVisibilityIcon(show: MutableState<Boolean>) {
    Icon(
        imageVector = if (show.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = null,
        tint = Color(0xFFA0AAB8)
    )
}
