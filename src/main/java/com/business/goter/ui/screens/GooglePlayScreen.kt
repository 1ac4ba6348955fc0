/*
 * A Google Play recharge form. On entry it loads the signed-in user if needed and asks the backend
 * whether the fixed GPR operator is available; a reported reason appears as a banner and blocks
 * payment. Each amount change starts a debounced commission lookup that fills `earning` for the
 * shared amount picker. The number, amount, earning, operator and opDown values are passed as
 * MutableState objects, so ChooseAmountContent and GooglePlayRowContent work on the same values as
 * this screen. canPay is recomputed on every recomposition and handed to the bottom payment row.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.ApiClient
import com.business.goter.data.Operator
import com.business.goter.ui.AppViewModel

import kotlinx.coroutines.delay

// The Google Play fragments draw with the DTH screen's palette and step header.
internal val GInk = DInk
internal val GMuted = DMuted
internal val GLine = DLine
/**
 * These forward unchanged to the DTH screen's DStep and dFieldColors, so any change there also
 * changes this screen.
 */
@Composable internal fun GStep(n: Int, text: String, color: Color) = DStep(n, text, color)
@Composable internal fun gFieldColors(primary: Color) = dFieldColors(primary)

/**
 * Google Play code: the mobile number the code goes to, the amount, how to redeem, and Proceed,
 * which hands the payment to checkout. Its checks follow the DTH screen's.
 */
@Composable
fun GooglePlayScreen(vm: AppViewModel, onBack: () -> Unit, onCheckout: () -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    // GPR is the catalogue's Google Play operator (OperatorLogo draws it).
    val operator = remember { mutableStateOf(Operator("GPR", "Google Play", "googleplay")) }
    // Empty if the user is not loaded yet; the vm.me effect below fills it in later.
    val number = remember { mutableStateOf(vm.me?.mobile.orEmpty()) }
    val amount = remember { mutableStateOf("") }
    val earning = remember { mutableStateOf(0.0) }
    val opDown = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the user load and the operator check run once each time the screen enters
    // composition.
    LaunchedEffect(Unit) {
        if (vm.me == null) vm.loadMe()
        // An available operator gives null, and an unavailable one gives its reason. A failed
        // status call also gives null, so a network error does not show a banner or block Proceed;
        // an unavailable answer without a reason likewise leaves it null.
        opDown.value = try {
            val s = ApiClient.service.operatorStatus(operator.value.code)
            if (s.available) null else s.reason
        } catch (e: Exception) {
            null
        }
    }
    // The signed-in user's own number is offered once it is known, unless one was typed.
    LaunchedEffect(vm.me) { if (number.value.isEmpty()) number.value = vm.me?.mobile.orEmpty() }
    // Keyed on the amount text, so each edit cancels the running effect, including its delay.
    // Typing "1", "10", "100" quickly makes one commission call, for 100.
    LaunchedEffect(amount.value) {
        val amt = amount.value.toDoubleOrNull() ?: 0.0
        // Unparsable or sub-1 amounts clear the earning at once without a network call; for
        // example, "0.5" gives 0.0.
        if (amt < 1.0) { earning.value = 0.0; return@LaunchedEffect }
        delay(450)
        // A failed lookup shows an earning of 0.0 rather than an error.
        earning.value = try { ApiClient.service.commission(operator.value.code, amt).earning } catch (e: Exception) { 0.0 }
    }
    // Parsed the same way as in the effect, so "abc" counts as 0.0 and keeps canPay false.
    val amt = amount.value.toDoubleOrNull() ?: 0.0
    // For example, number "98765" with amount "50" is false because the number is not 10 digits,
    // and it is also false while vm.loading is true.
    val canPay = number.value.length == 10 && amt >= 1.0 && opDown.value == null && !vm.loading
    BrandScaffold("Google Play Recharge", onBack) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(PageBackground)) {
            // weight(1f) gives the scrolling part all the height left over, which keeps the
            // payment Surface below it pinned to the bottom.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
                DCard {
                    GStep(1, "Mobile number", primary)
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = number.value,
                        onValueChange = { v -> number.value = v.filter { it.isDigit() }.take(10) },
                        singleLine = true,
                        placeholder = { Text("10-digit mobile number", color = DFaint) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        shape = RoundedCornerShape(13.dp),
                        colors = gFieldColors(primary),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                Spacer(Modifier.height(12.dp))
                // The preset amounts are passed with the shared amount and earning states, so
                // choosing a preset drives the same debounced commission effect.
                DCard { ChooseAmountContent(primary, listOf(10, 25, 50, 100, 300, 500), amount, earning) }
                // Present only while the status check reported a reason.
                opDown.value?.let {
                    Spacer(Modifier.height(12.dp))
                    Text(it, color = Color(0xFFB91C1C), fontSize = 12.5.sp,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color(0xFFFEECEC)).padding(12.dp))
                }
                Spacer(Modifier.height(12.dp))
                DCard {
                    Text("How to redeem", color = GInk, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                    HowToRedeemContent(primary)
                }
            }
            Surface(color = Color.White, shadowElevation = 12.dp) {
                // The row gets the already parsed amount and canPay, plus the same state objects,
                // so it does not repeat the checks made here.
                GooglePlayRowContent(vm, amt, canPay, operator, number, opDown, onCheckout)
            }
        }
    }
}

/** One redeem step: its icon in a tinted circle, joined to the next step by a line. */
@Composable
internal fun ColumnScope.HowRow(icon: ImageVector, title: String, subtitle: String, primary: Color, isLast: Boolean = false) {
    Row {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A 34dp circle filled with the primary colour at 12% alpha, with the 18dp icon
            // centred in it.
            Box(Modifier.size(34.dp).clip(CircleShape).background(primary.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(18.dp), tint = primary)
            }
            // A 2dp-wide, 22dp-tall connector under the icon, left out on the last step so the
            // chain ends there.
            if (!isLast) Box(Modifier.width(2.dp).height(22.dp).background(GLine))
        }
        Spacer(Modifier.width(12.dp))
        // The bottom padding of 8dp matches the connector's extra height, and it is dropped with
        // the connector on the last step.
        Column(Modifier.padding(top = 2.dp, bottom = if (isLast) 0.dp else 8.dp)) {
            Text(title, color = GInk, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = GMuted, fontSize = 12.sp)
        }
    }
}
