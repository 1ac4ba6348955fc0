/*
 * Shows a small read-only counter of how many characters the mobile state holds, recomposing
 * whenever that state changes because it reads mobile.value.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun MobileCounter(mobile: MutableState<String>) {
    Text(
        text = mobile.value.length.toString() + "/10",
        modifier = Modifier.padding(end = 10.dp),
        color = Faint,
        fontSize = 11.sp
    )
}
