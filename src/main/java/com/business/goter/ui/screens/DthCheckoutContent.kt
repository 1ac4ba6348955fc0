/*
 * Draws the checkout bar of the DTH recharge screen, with the amount on the left and a Checkout
 * button on the right. On a click, it turns the caller's operator, number and outage-message
 * states into a PendingPayment on the shared AppViewModel, then calls onCheckout. The button is
 * enabled only while canPay is true.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.Operator
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.PendingPayment

/**
 * Being a data class that implements a composable function type, instances compare by these
 * constructor values, and the lambda compares by reference. The MutableState holders are kept as
 * holders rather than unwrapped values, so the click handler sees whatever they hold at click
 * time.
 */
internal data class DthCheckoutContent(
    private val model: AppViewModel,
    private val hint: IdHint,
    private val amt: Double,
    private val onCheckout: () -> Unit,
    private val canPay: Boolean,
    private val operatorState: MutableState<Operator?>,
    private val numberState: MutableState<String>,
    private val opDownState: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives this column all the width the button leaves, and the button keeps at
            // least 170dp.
            Column(Modifier.weight(1f)) {
                Text("Amount", color = DFaint, fontSize = 11.5.sp)
                // Amounts of 1 or more are rounded to whole rupees, using the default locale's
                // grouping, so 1234.6 shows as "₹1,235". Anything below 1, including 0.5 and
                // negatives, shows "₹0".
                Text(if (amt >= 1) "₹${"%,.0f".format(amt)}" else "₹0",
                    color = DInk, fontSize = 19.sp, fontWeight = FontWeight.Black)
            }
            // The click reads the operator and number states at click time. With no operator
            // selected it returns without setting pending or calling onCheckout, even when canPay
            // is true. pending is assigned before onCheckout so the next step can read it.
            // requirePin is false when me is null or has_pin is not true.
            Button(
                onClick = {
                    val op = operatorState.value ?: return@Button
                    model.pending = PendingPayment(
                        "recharge", "DTH Recharge", op.name,
                        listOf("Operator" to op.name, hint.label to numberState.value),
                        op.code, numberState.value, amt,
                        null,
                        downMessage = opDownState.value,
                        serviceType = "dth", requirePin = model.me?.has_pin == true,
                    )
                    onCheckout()
                },
                shape = RoundedCornerShape(14.dp),
                enabled = canPay,
                modifier = Modifier.height(52.dp).widthIn(min = 170.dp),
            ) {
                Text("Checkout", fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
                // The null content description leaves the Checkout text as the button's only
                // accessible label.
                Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.size(19.dp).padding(start = 6.dp))
            }
        }
    }
}
