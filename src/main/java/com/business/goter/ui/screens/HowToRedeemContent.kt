/*
 * Lays out three fixed redemption steps (pay, receive the code, redeem it in the Play Store) as
 * HowRow entries inside the caller's column. Each entry is tinted with the given primary color,
 * and only the final entry passes isLast = true.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Sms
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ─── Sheet content: how to redeem ────────────────────────────────────────────
@Composable
internal fun ColumnScope.HowToRedeemContent(primary: Color) {
    HowRow(Icons.Default.Payments, "Pay karein",
        "Number aur amount chun ke wallet ya online pay karein", primary)
    HowRow(Icons.Default.Sms, "Code paayein",
        "Google Play code aapke number pe bheja jayega", primary)
    HowRow(Icons.Default.Redeem, "Redeem karein",
        "Play Store → profile icon → Payments & subscriptions → Redeem code", primary, isLast = true)
}
