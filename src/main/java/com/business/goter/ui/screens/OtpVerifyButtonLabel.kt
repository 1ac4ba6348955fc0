/*
 * Fills a button row with content that depends on vm.loading. While loading is true it shows a
 * small white spinner with a thin stroke, and otherwise it shows the bold "Verify" text. The
 * button's content therefore switches as loading changes.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.business.goter.ui.AppViewModel

@Composable
internal fun RowScope.OtpVerifyButtonLabel(vm: AppViewModel) {
    if (vm.loading) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        Text("Verify", fontWeight = FontWeight.Bold)
    }
}
