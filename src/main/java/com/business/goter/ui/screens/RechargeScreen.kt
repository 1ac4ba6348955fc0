/*
 * A mobile recharge form driven by four effects that feed each other through remembered state. The
 * first effect loads operators and circles. The second looks up the operator and circle of a full
 * 10-digit number. The third reloads plans whenever the operator or circle changes. The fourth
 * asks whether the chosen operator is taking payments. Their results, together with the typed
 * fields, decide canPay, which gates Proceed. Proceed writes a PendingPayment to vm.pending and
 * then calls onPay, so the next screen reads the payment from the view model. Pick is the dropdown
 * used for both the operator and the circle.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.ApiClient
import com.business.goter.data.Circle
import com.business.goter.data.Operator
import com.business.goter.data.PlanCat
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.PendingPayment

/**
 * Mobile recharge: the number, its operator and circle (looked up from the number, and changeable),
 * the amount or a plan, then Proceed, which hands the payment to checkout. The checks follow the
 * DTH screen's.
 */
@Composable
fun RechargeScreen(vm: AppViewModel, type: String, onBack: () -> Unit, onPay: () -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    // Filled once by the first effect. If that load fails, both lists stay empty, both Pick menus
    // open empty, and the lookup effect never runs.
    var operators by remember { mutableStateOf<List<Operator>>(emptyList()) }
    var circles by remember { mutableStateOf<List<Circle>>(emptyList()) }
    // Null until the user picks one or the lookup fills it in. While it is null, the amount field,
    // the plans and Proceed all stay off.
    var operator by remember { mutableStateOf<Operator?>(null) }
    var circle by remember { mutableStateOf<Circle?>(null) }
    var number by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    // Holds why paying is blocked: either the load-failure text or the operator's unavailability
    // reason. Any non-null value disables Proceed and is passed on as downMessage.
    var opDown by remember { mutableStateOf<String?>(null) }
    var plans by remember { mutableStateOf<List<PlanCat>>(emptyList()) }
    // Index of the selected plan category tab. It goes back to 0 whenever plans reload.
    var cat by remember { mutableStateOf(0) }
    // Operators of this type ("Mobile" lists the "mobile" ones); if none match, all of them.
    LaunchedEffect(Unit) {
        // me supplies has_pin when Proceed builds the payment. It is loaded only if it is not
        // already there.
        if (vm.me == null) vm.loadMe()
        try {
            val r = ApiClient.service.operators()
            operators = r.data.filter { it.type.equals(type, true) }.ifEmpty { r.data }
            // Circles are kept unfiltered. They are used only for mobile numbers.
            circles = r.circles
        } catch (e: Exception) {
            opDown = "Could not load operators. Please go back and try again."
        }
    }
    // A full number fills in its operator and circle; the user can still change either.
    LaunchedEffect(number, operators) {
        // Keyed on number and operators, so it reruns on every edit and once more when operators
        // arrive. A new key cancels any lookup still running. The input is capped at 10 digits, so
        // this only goes past the guard at exactly 10.
        if (number.length < 10 || operators.isEmpty()) return@LaunchedEffect
        try {
            val r = ApiClient.service.numberInfo(number)
            if (r.ok) {
                // A code that is not in the loaded lists changes nothing and keeps the current
                // pick. A failed or not-ok lookup also changes nothing, and the user can still
                // change either pick.
                operators.find { it.code == r.operator_code }?.let { operator = it }
                circles.find { it.code == r.circle_code }?.let { circle = it }
            }
        } catch (e: Exception) {
        }
    }
    // Reruns when either code changes. With no circle picked, the plans call gets a null circle.
    LaunchedEffect(operator?.code, circle?.code) {
        val code = operator?.code ?: return@LaunchedEffect
        // Old plans are cleared first, so the previous operator's plans never show while new ones
        // load. On failure or a not-ok answer, the list stays empty and the plan section hides.
        plans = emptyList(); cat = 0
        try {
            val r = ApiClient.service.plans(code, circle?.code)
            if (r.ok) plans = r.categories
        } catch (e: Exception) {
        }
    }
    LaunchedEffect(operator?.code) {
        val code = operator?.code ?: return@LaunchedEffect
        // A failed status check counts as available (null). Only an answer that is not available,
        // with its reason, blocks Proceed.
        opDown = try {
            val s = ApiClient.service.operatorStatus(code)
            if (s.available) null else s.reason
        } catch (e: Exception) {
            null
        }
    }
    // Empty or non-numeric text counts as 0, which fails the check that the amount is at least 1.
    val amt = amount.toDoubleOrNull() ?: 0.0
    // All of these must hold: an operator is chosen, the number has exactly 10 digits, the amount
    // is at least ₹1, there is no block message, and no view-model request is running.
    val canPay = operator != null && number.length == 10 && amt >= 1.0 && opDown == null && !vm.loading
    BrandScaffold("$type Recharge", onBack) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(PageBackground)) {
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
                DCard {
                    DStep(1, "Mobile number", primary)
                    Spacer(Modifier.height(12.dp))
                    // Keeps only the digits and cuts them to 10. A pasted number with spaces or a
                    // leading '+' ends up as digits only.
                    OutlinedTextField(
                        value = number, onValueChange = { v -> number = v.filter { it.isDigit() }.take(10) },
                        singleLine = true, placeholder = { Text("10-digit mobile number", color = DFaint) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        shape = RoundedCornerShape(12.dp), colors = dFieldColors(primary), modifier = Modifier.fillMaxWidth()
                    )
                }
                Spacer(Modifier.height(12.dp))
                DCard {
                    DStep(2, "Operator & circle", primary)
                    Spacer(Modifier.height(12.dp))
                    // The callback gets an index into the same list the names came from, so
                    // operators[it] is the item that was picked. The circle Pick works the same
                    // way with circles.
                    Pick(operator?.name, "Select operator", operators.map { it.name }, primary) { operator = operators[it] }
                    Spacer(Modifier.height(10.dp))
                    Pick(circle?.name, "Select circle", circles.map { it.name }, primary) { circle = circles[it] }
                }
                Spacer(Modifier.height(12.dp))
                DCard {
                    DStep(3, "Amount", primary)
                    Spacer(Modifier.height(12.dp))
                    // Drops any decimal part and any non-digits, then keeps at most 6 digits. For
                    // example, "299.50" becomes "299", so the largest amount that can be entered
                    // is 999999.
                    OutlinedTextField(
                        value = amount, onValueChange = { v -> amount = v.substringBefore('.').filter { it.isDigit() }.take(6) },
                        enabled = operator != null, singleLine = true, prefix = { Text("₹", color = DInk) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        shape = RoundedCornerShape(12.dp), colors = dFieldColors(primary), modifier = Modifier.fillMaxWidth()
                    )
                }
                // Shown only while something blocks payment, just above the plans.
                opDown?.let {
                    Spacer(Modifier.height(12.dp))
                    Text(it, color = Color(0xFFB91C1C), fontSize = 12.5.sp,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color(0xFFFEECEC)).padding(12.dp))
                }
                // The whole plan section, tabs and list, is hidden until the plans for the current
                // operator have loaded.
                if (plans.isNotEmpty()) {
                    Spacer(Modifier.height(18.dp))
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A category with no name shows as "Plans". The selected tab is filled
                        // with the primary colour.
                        plans.forEachIndexed { i, c ->
                            Text(
                                c.name ?: "Plans", color = if (i == cat) Color.White else DMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.clip(RoundedCornerShape(50)).background(if (i == cat) primary else Color.White)
                                    .border(1.dp, if (i == cat) primary else DLine, RoundedCornerShape(50))
                                    .clickable { cat = i }.padding(horizontal = 14.dp, vertical = 7.dp)
                            )
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    // getOrNull keeps a stale cat that is past the end of the list from crashing;
                    // it just shows no plans.
                    plans.getOrNull(cat)?.plans?.forEach { p ->
                        // Whole rupees, as the amount field takes them.
                        val rs = p.amount?.substringBefore('.')?.filter { it.isDigit() }.orEmpty()
                        // Tapping a plan copies its whole-rupee figure into the amount field. For
                        // example, "₹1,250.00" becomes "1250". A plan with no digits is still
                        // listed, but tapping it leaves the amount unchanged.
                        Surface(
                            shape = RoundedCornerShape(14.dp), color = Color.White, shadowElevation = 1.dp,
                            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp).clickable { if (rs.isNotBlank()) amount = rs }
                        ) {
                            Row(Modifier.padding(12.dp)) {
                                Text("₹$rs", color = primary, fontWeight = FontWeight.Black, fontSize = 15.sp, modifier = Modifier.width(64.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(p.desc.orEmpty(), color = DInk, fontSize = 12.5.sp)
                                    Text(p.validity.orEmpty(), color = DFaint, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                }
            }
            Surface(color = Color.White, shadowElevation = 12.dp) {
                // Takes a snapshot of the form as it is now. A circle that was never picked goes
                // as an empty row and a null code. requirePin is true only when me has loaded and
                // has_pin is true.
                Button(
                    onClick = {
                        val op = operator ?: return@Button
                        vm.pending = PendingPayment(
                            "recharge", "Mobile Recharge", op.name,
                            listOf("Operator" to op.name, "Circle" to circle?.name.orEmpty(), "Mobile number" to number),
                            op.code, number, amt, circle = circle?.code,
                            downMessage = opDown, requirePin = vm.me?.has_pin == true,
                        )
                        onPay()
                    },
                    enabled = canPay, shape = RoundedCornerShape(14.dp),
                    modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp)
                ) { ProceedButtonLabel(amt) }
            }
        }
    }
}

/** A read-only field that opens a menu of [options] and reports the index picked. */
@Composable
private fun Pick(value: String?, placeholder: String, options: List<String>, primary: Color, onPick: (Int) -> Unit) {
    // Whether the menu is open. It is local to each Pick, so the operator and circle menus open on
    // their own.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedTextField(
            value = value.orEmpty(), onValueChange = {}, readOnly = true, singleLine = true,
            placeholder = { Text(placeholder, color = DFaint) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, null, tint = DMuted) },
            shape = RoundedCornerShape(12.dp), colors = dFieldColors(primary), modifier = Modifier.fillMaxWidth()
        )
        // The read-only field takes its own taps, so this box over it opens the menu.
        Box(Modifier.matchParentSize().clickable { open = true })
        // Picking reports the index and closes the menu. Dismissing only closes it and reports
        // nothing.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEachIndexed { i, o -> DropdownMenuItem(text = { Text(o, color = DInk) }, onClick = { onPick(i); open = false }) }
        }
    }
}
