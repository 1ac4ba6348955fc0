/*
 * Renders the checkout footer: the pending payment's amount on one side and a confirm button on
 * the other. The caller's MutableState holders for error, progress, stage, pin, popup and receipt
 * are passed through untouched, so confirmPayment can write its outcome back into the caller's
 * state. This composable itself only reads payment.amount and canPay.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.Txn
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.PendingPayment

import kotlinx.coroutines.CoroutineScope

/**
 * The payment checkout screen's bottom bar: the total amount followed by
 * the confirm button. Tapping confirm delegates to
 * confirmPayment — this file only lays the UI out.
 */
@Composable
fun PaymentCheckoutContent(
    method: String,
    scope: CoroutineScope,
    payment: PendingPayment,
    model: AppViewModel,
    onUpiTopUp: (Int) -> Unit,
    canPay: Boolean,
    payErr: MutableState<String?>,
    paying: MutableState<Boolean>,
    stage: MutableState<String>,
    pin: MutableState<String>,
    downPopup: MutableState<String?>,
    receipt: MutableState<Txn?>,
    onlinePart: Double,
) {
    // Bottom bar: total on the left, confirm button pinned to the right
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the column all width the button leaves over, which keeps the button (at
        // least 180dp wide) at the right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

            ) {
            Text("Total", color = CoMuted, fontSize = 11.5.sp)
            // "%,.2f" adds grouping separators and exactly two decimals, so 1234.5 renders as
            // "₹1,234.50" under a locale that groups with commas.
            Text(
                "₹" + "%,.2f".format(payment.amount),
                color = CoInk,
                fontSize = 19.sp,
                fontWeight = FontWeight.Black,
            )
        }
        // The click lambda is cached and rebuilt only when method, scope, payment, model or
        // onUpiTopUp change.
        Button(
            onClick = remember(method, scope, payment, model, onUpiTopUp) {
                {
                    // Holders are passed rather than their values, so confirmPayment's updates
                    // reach the caller's state.
                    confirmPayment(
                        method,
                        scope,
                        payErr,
                        payment,
                        model,
                        onUpiTopUp,
                        paying,
                        stage,
                        pin,
                        downPopup,
                        receipt
                    )
                }
            },
            modifier = Modifier
                .height(52.dp)
                .widthIn(min = 180.dp),
            enabled = canPay,
            shape = RoundedCornerShape(14.dp)
        ) {
            // onlinePart is used only here, for the label; the button's own enabled state comes
            // solely from canPay.
            PayButtonLabel(method, payment, onlinePart, paying)

        }
    }

}
