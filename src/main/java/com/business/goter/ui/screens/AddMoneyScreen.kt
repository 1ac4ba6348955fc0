/*
 * Lets the user top up the wallet: it shows the balance, takes a whole-rupee amount, checks it
 * against the gateway's availability and limits, and hands the amount on to the checkout route.
 * The gateway info starts at PaymentGatewayInfo's defaults and is replaced once the lookup
 * answers, so the limits, hint and button state can change after the first draw. The balance comes
 * from the view model's dashboard, which is refreshed on entry.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.business.goter.data.ApiClient
import com.business.goter.data.PaymentGatewayInfo
import com.business.goter.ui.AppViewModel

/** Add money: a whole-rupee amount within the gateway's limits, paid in the gateway checkout. */
@Composable
fun AddMoneyScreen(vm: AppViewModel, nav: NavHostController) {
    val primary = MaterialTheme.colorScheme.primary
    var amount by remember { mutableStateOf("") }
    // As in the payment checkout, a failed lookup counts as up (with the default limits).
    var pg by remember { mutableStateOf(PaymentGatewayInfo(available = true)) }
    LaunchedEffect(Unit) {
        vm.loadDashboard()
        // A null data block or any exception keeps the current info.
        try { ApiClient.service.paymentGateway().data?.let { pg = it } } catch (e: Exception) {}
    }
    // An empty field gives 0; the seven-digit cap keeps every typed value within Int, so
    // toIntOrNull does not turn a long entry into 0.
    val amt = amount.toIntOrNull() ?: 0
    // Both limits are inclusive: if min were 100 and max 10000, 100 and 10000 pass and 99 does
    // not.
    val inRange = amt in pg.min..pg.max
    BrandScaffold("Add Money", onBack = { nav.popBackStack() }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(PageBackground).verticalScroll(rememberScrollState()).padding(16.dp)) {
            DCard {
                Text("Wallet balance", color = DMuted, fontSize = 12.sp)
                Text(rupees(vm.dashboard?.balance ?: 0.0), color = DInk, fontSize = 24.sp, fontWeight = FontWeight.Black)
            }
            Spacer(Modifier.height(12.dp))
            DCard {
                DStep(1, "Amount", primary)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = amount,
                    onValueChange = { v -> amount = v.substringBefore('.').filter { it.isDigit() }.take(7) },
                    singleLine = true,
                    placeholder = { Text("${rupees(pg.min.toDouble())} – ${rupees(pg.max.toDouble())}", color = DFaint) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(13.dp),
                    colors = dFieldColors(primary),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                // An empty field is not flagged, though its 0 can still be out of range and keep
                // the button disabled.
                val error = !pg.available || (amount.isNotEmpty() && !inRange)
                Text(
                    when {
                        !pg.available -> "Online payment is unavailable right now."
                        error -> "Enter an amount from ${rupees(pg.min.toDouble())} to ${rupees(pg.max.toDouble())}"
                        pg.upi_only -> "Pay by UPI"
                        else -> "UPI, cards & net banking"
                    },
                    color = if (error) Color(0xFFB91C1C) else DMuted, fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = { nav.navigate("checkout/$amt") },
                enabled = pg.available && inRange,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
            ) {
                Text(if (inRange) "Add ${rupees(amt.toDouble())}" else "Add money", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
