/*
 * Renders a one-row checkout strip for a Google Play code recharge, with the amount on the left
 * and a Proceed button on the right. The caller owns the operator, number and down-message states
 * and the canPay flag, and this composable only reads them. A click turns their current values
 * into the view model's pending payment and then hands control to onCheckout.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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

/* Amount summary with the Proceed button; Proceed stores a pending Google Play recharge and starts checkout. */
@Composable
internal fun GooglePlayRowContent(
    vm: AppViewModel,
    amt: Double,
    canPay: Boolean,
    operatorState: MutableState<Operator>,
    numberState: MutableState<String>,
    opDownState: MutableState<String?>,
    onCheckout: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Weight 1f gives the amount column all width the button leaves over, which pushes the
        // button to the row's end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Amount", color = GMuted, fontSize = 11.5.sp)
            // Amounts of 1.0 or more use grouped digits with no decimals, so 1234.6 shows as
            // "₹1,235", with the separator taken from the default locale. Anything below 1.0, such
            // as 0.99, zero or a negative value, shows "₹0" instead of rounding up.
            Text(if (amt >= 1.0) "₹" + "%,.0f".format(amt) else "₹0", color = GInk, fontSize = 19.sp, fontWeight = FontWeight.Black)
        }
        // The pending payment is stored before onCheckout runs, so checkout can read it. Values
        // are copied from the states at click time, and requirePin is false when vm.me is null.
        Button(
            onClick = {
                vm.pending = PendingPayment(
                    "recharge",
                    "Google Play Recharge",
                    operatorState.value.name,
                    listOf("Service" to "Google Play code", "Number" to numberState.value),
                    operatorState.value.code,
                    numberState.value,
                    amt,
                    downMessage = opDownState.value,
                    requirePin = vm.me?.has_pin == true,
                    serviceType = "google"
                )
                onCheckout()
            },
            Modifier.height(52.dp).widthIn(min = 170.dp),
            enabled = canPay,
            shape = RoundedCornerShape(14.dp),
        ) {
            // While vm.loading is true the spinner replaces the label. Whether the button can be
            // pressed still depends only on canPay.
            if (vm.loading) CircularProgressIndicator(Modifier.size(22.dp),
                color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
            else Text("Proceed", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
