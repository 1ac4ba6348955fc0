/*
 * Chooses the eye icon from the show flag, VisibilityOff when the PIN is visible and Visibility
 * when masked, with a fixed tint and no content description for accessibility.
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
internal fun PinVisibilityIcon(show: MutableState<Boolean>) {
    Icon(
        imageVector = if (show.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = null,
        tint = Color(0xFFA0AAB8)
    )
}
