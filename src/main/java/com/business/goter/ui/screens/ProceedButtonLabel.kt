package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label shown inside the recharge screen's proceed button; amounts below 1 read as "0".
@Composable
fun RowScope.ProceedButtonLabel(amount: Double) {
    // %.0f rounds half up, so 99.5 shows "100"; NaN fails the comparison and shows "0".
    val amountStr = if (amount >= 1.0) String.format("%.0f", amount) else "0"
    Text(
        text = "Proceed · ₹$amountStr", fontSize = 15.5.sp, fontWeight = FontWeight.Bold
    )
}
