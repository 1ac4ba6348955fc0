/*
 * Shows the content of a pay button: a small spinner while a payment is in progress, otherwise a
 * bold label whose wording depends on the payment method.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.ui.PendingPayment

/** The pay button label — spinner while paying, method-aware text otherwise. */
@Composable
internal fun RowScope.PayButtonLabel(
    method: String,
    p: PendingPayment,
    onlinePart: Double,
    payingState: MutableState<Boolean>
) {
    // The caller owns payingState, and reading it here means that changing it recomposes this
    // label.
    if (payingState.value) {
        CircularProgressIndicator(modifier = Modifier.size(22.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
    } else {
        // Only the exact string "wallet" shows the full p.amount. Any other method shows
        // onlinePart with "online"; for example, onlinePart 300 reads "Pay " plus rupees(300) plus
        // " online".
        Text(if (method == "wallet") "Pay ${rupees(p.amount)}" else "Pay ${rupees(onlinePart)} online", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
