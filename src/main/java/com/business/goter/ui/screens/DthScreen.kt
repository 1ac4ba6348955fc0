/*
 * Builds the DTH recharge screen in Compose, where the user picks an operator, types a subscriber
 * ID and sets an amount before going to checkout. The operator list is fetched once on entry.
 * Keyed LaunchedEffects then refetch the subscriber details (after a 700 ms pause), the plans and
 * operator status (whenever the operator changes) and the commission (after a 450 ms pause) as
 * their keys change, writing the results into remembered state that the layout reads. The
 * operator, ID, loading, info, message and status values are kept as MutableState objects so
 * DthCardContent and DthCheckoutContent can read and write the same values. DCard, DStep,
 * dFieldColors and the colours are internal, so the module's other screens can share them.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.ApiClient
import com.business.goter.data.DthInfoItem
import com.business.goter.data.Operator
import com.business.goter.data.PlanCat
import com.business.goter.ui.AppViewModel

import kotlinx.coroutines.delay

/**
 * Colour for primary text: the step title, dropdown items, customer detail values and plan
 * descriptions.
 */
internal val DInk = Color(0xFF0F172A)

/**
 * Colour for secondary text and icons: the dropdown arrow, customer detail labels and unselected
 * plan category chips.
 */
internal val DMuted = Color(0xFF475569)

/**
 * Colour for the faintest text: the operator placeholder, the plans heading, the plans loading
 * line and plan validity.
 */
internal val DFaint = Color(0xFF64748B)

/**
 * Colour for the borders of unfocused and disabled fields and of unselected category chips.
 */
internal val DLine = Color(0xFFE9EDF3)

/**
 * Background of the customer details card, its avatar tile and the selected plan category chip.
 */
private val DNavy = Color(0xFF0B1120)

/**
 * How an operator's subscriber ID is asked for: the field's label, the format hint shown under it,
 * and the minimum length. The placeholder asks for the label.
 */
internal data class IdHint(val label: String, val hint: String, val minLen: Int) {
    // Recomputed on every read from label, e.g. "Customer ID" gives "Enter Customer ID".
    val placeholder get() = "Enter $label"
}

/**
 * Matches the operator code without regard to case, so "sd" and "SD" both give an 11-digit
 * minimum. A null or unknown code falls to the generic Subscriber ID hint with a minimum of 6.
 */
private fun idHint(code: String?): IdHint = when (code?.uppercase()) {
    "AD" -> IdHint("Customer ID", "10 digits · usually starts with 3", 10)
    "DT" -> IdHint("Viewing Card / Registered mobile", "VC number 11 digits · usually starts with 0", 10)
    "SD" -> IdHint("Smart Card number", "11 digits · usually starts with 4", 11)
    "TS" -> IdHint("Subscriber ID", "10 digits · usually starts with 1", 10)
    "VT" -> IdHint("Customer ID / Registered mobile", "Customer ID ya registered mobile number", 6)
    else -> IdHint("Subscriber ID", "Set-top box / account ka ID", 6)
}

/**
 * Hosts the whole recharge form. Each child section and each side effect reads the state below, so
 * any change to the operator, ID or amount recomposes the screen and restarts the effects keyed on
 * it.
 */
@Composable
fun DthScreen(vm: AppViewModel, onBack: () -> Unit, onCheckout: () -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    var operators by remember { mutableStateOf<List<Operator>>(emptyList()) }
    // Kept as the MutableState object, not only delegated, so it can be handed to DthCardContent
    // and DthCheckoutContent. The delegate below reads and writes the same value.
    val operatorState = remember { mutableStateOf<Operator?>(null) }
    var operator by operatorState
    var opExpanded by remember { mutableStateOf(false) }
    val numberState = remember { mutableStateOf("") }
    var number by numberState
    var amount by remember { mutableStateOf("") }
    // Commission for the current operator and amount; 0.0 whenever it is unknown or not
    // applicable.
    var earning by remember { mutableStateOf(0.0) }
    // Null means the operator can be used. Any text blocks payment through canPay and appears in
    // the red error row.
    val opDownState = remember { mutableStateOf<String?>(null) }
    var opDown by opDownState
    val infoLoadingState = remember { mutableStateOf(false) }
    var infoLoading by infoLoadingState
    val infoState = remember { mutableStateOf<List<DthInfoItem>>(emptyList()) }
    var info by infoState
    val infoMsgState = remember { mutableStateOf<String?>(null) }
    var infoMsg by infoMsgState
    // Suggested amount as whole-rupee digits only, used to fill the amount and to offer the "Use
    // ₹" link.
    var suggest by remember { mutableStateOf<String?>(null) }
    var plans by remember { mutableStateOf<List<PlanCat>>(emptyList()) }
    var plansLoading by remember { mutableStateOf(false) }
    // Index into plans of the selected category; reset to 0 whenever the operator changes.
    var cat by remember { mutableStateOf(0) }
    // Runs once per entry into the screen. Only operators whose type contains "dth", in any case,
    // are listed; if none match, the full list is used. A failed request leaves the dropdown
    // empty and says so in the error row.
    LaunchedEffect(Unit) {
        // Loads the profile only if the view model has none yet, so coming back to the screen does
        // not reload it.
        if (vm.me == null) vm.loadMe()
        try {
            val r = ApiClient.service.operators()
            // The second argument makes the match ignore case, so types like "DTH" or "Dth
            // Services" are kept.
            val dthOperators = r.data.filter { it.type?.contains("dth", true) == true }
            operators = dthOperators.ifEmpty { r.data }
        } catch (e: Exception) {
            opDown = "Could not load operators. Please go back and try again."
        }
    }
    // Recomputed on each recomposition from the current operator, so changing the operator
    // immediately changes the label and the minimum length.
    val hint = idHint(operator?.code)
    // For example, with TS selected, 9 digits is invalid and 10 is valid. With no operator it is
    // always false.
    val valid = operator != null && number.length >= hint.minLen
    val opCode = operator?.code
    // Keyed on the operator code and number, so each keystroke cancels the run in progress,
    // including its delay. The lookup therefore fires only after 700 ms without a change.
    LaunchedEffect(opCode, number) {
        // Clears the previous result first, so details for another number or operator are never
        // shown next to the new input.
        info = emptyList(); infoMsg = null; suggest = null
        val code = operator?.code ?: return@LaunchedEffect
        // IDs shorter than the operator's minimum are not sent to the server.
        if (number.length < hint.minLen) return@LaunchedEffect
        delay(700)
        infoLoading = true
        try {
            val r = ApiClient.service.dthInfo(code, number)
            // A disabled response leaves the details empty and shows no message, so the details
            // card simply does not appear.
            if (!r.disabled) {
                if (r.ok) {
                    info = r.info
                    // Prefer the server's suggestion, else the first amount-like info row whose value
                    // reads as a number once "₹", commas and spaces go (a date doesn't); paise are
                    // dropped (the amount is whole rupees), so "₹1,250.00" is 1250
                    suggest = r.suggest?.substringBefore('.')?.filter { c -> c.isDigit() }?.takeIf { it.isNotBlank() }
                        ?: r.info.firstOrNull { i ->
                            listOf("monthly", "recharge", "amount", "mrp")
                                .any { k -> (i.label ?: "").lowercase().contains(k) } &&
                                (i.value ?: "").replace(Regex("[₹,\\s]"), "").toDoubleOrNull() != null
                        }?.value?.substringBefore('.')?.filter { c -> c.isDigit() }?.takeIf { it.isNotBlank() }
                    // Fills the amount only when it is blank, so an amount the user already typed
                    // is never overwritten. The "Use ₹" link offers the suggestion instead.
                    if (amount.isBlank()) suggest?.let { amount = it }
                } else infoMsg = r.message
            }
        } catch (e: Exception) {
        } finally {
            // In finally, so the spinner is turned off after success and after an error alike.
            infoLoading = false
        }
    }
    // Keyed only on the operator code, so typing the ID or amount does not refetch plans or
    // status.
    LaunchedEffect(opCode) {
        val code = operator?.code ?: return@LaunchedEffect
        // Clears the old list and resets the category before the request, so an index from the
        // previous operator cannot outlive its list.
        plans = emptyList(); cat = 0; plansLoading = true
        try {
            val r = ApiClient.service.plans(code, null)
            // A response that is not ok leaves plans empty, which hides the plans section once
            // loading ends.
            if (r.ok) plans = r.categories
        } catch (e: Exception) {
        } finally {
            plansLoading = false
        }
        // The status is checked after the plans. If the status request fails, the operator is
        // treated as available, so the failure does not block payment.
        opDown = try {
            val s = ApiClient.service.operatorStatus(code)
            if (s.available) null else s.reason
        } catch (e: Exception) {
            null
        }
    }
    // Keyed on the operator and amount, so the commission follows both. Rapid edits restart the
    // 450 ms wait.
    LaunchedEffect(opCode, amount) {
        val amt = amount.toDoubleOrNull() ?: 0.0
        val code = operator?.code
        // With no operator, or an amount below 1 (e.g. "0.5" or blank), the earning is reset to 0
        // immediately and no request is made.
        if (code == null || !(amt >= 1.0)) { earning = 0.0; return@LaunchedEffect }
        delay(450)
        earning = try {
            // Any failure shows 0 rather than a stale earning from an earlier amount.
            ApiClient.service.commission(code, amt).earning
        } catch (e: Exception) {
            0.0
        }
    }
    // An amount that cannot be parsed counts as 0, which fails the amount >= 1.0 test in canPay.
    val amt = amount.toDoubleOrNull() ?: 0.0
    // For example, an operator with a valid ID, amount "299", no status message and no request in
    // flight in the view model gives true. Any one of these failing disables payment.
    val canPay = valid && amt >= 1.0 && opDown == null && !vm.loading
    BrandScaffold("DTH Recharge", onBack) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(PageBackground)) {
            // weight(1f) gives the scrolling form only the height left over, so the checkout bar
            // below it stays fixed at the bottom.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)
            ) {
                // ---- DTH OPERATOR ----
                DCard {
                    // Step badge numbered 1, coloured with the theme's primary colour.
                    DStep(1, "DTH Operator", primary)
                    Spacer(Modifier.height(12.dp))
                    // The Box stacks the field, a tap overlay and the menu, so the menu anchors to
                    // the field.
                    Box {
                        // Shows the operator name; an empty string leaves the placeholder visible.
                        OutlinedTextField(
                            value = operator?.name.orEmpty(),
                            onValueChange = {},
                            readOnly = true,
                            placeholder = { Text("Select operator", color = DFaint) },
                            trailingIcon = { Icon(Icons.Default.ArrowDropDown, null, tint = DMuted) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = dFieldColors(primary),
                            modifier = Modifier.fillMaxWidth()
                        )
                        // Drawn after the read-only field, so it sits on top and turns a tap
                        // anywhere on the field into opening the menu.
                        Box(Modifier.matchParentSize().clickable { opExpanded = true })
                        // Lists whatever operators holds; when loading failed this is empty and
                        // only the error row explains why.
                        DropdownMenu(expanded = opExpanded, onDismissRequest = { opExpanded = false }) {
                            // Choosing an operator changes opCode, which restarts the details,
                            // plans, status and commission effects.
                            operators.forEach { op ->
                                DropdownMenuItem(
                                    text = { Text(op.name, color = DInk) },
                                    onClick = { operator = op; opExpanded = false }
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // ---- SUBSCRIBER ID ----
                DCard {
                    // The operator's own label, placeholder and format hint; digits only.
                    DthCardContent(hint, primary, numberState, operatorState, infoLoadingState, infoState, infoMsgState)()
                }
                // The details card is shown only after a lookup returned rows.
                if (info.isNotEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = DNavy,
                        shadowElevation = 3.dp
                    ) {
                        Column {
                            Row(
                                Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Default.Person, null,
                                    tint = Color.White.copy(alpha = 0.7f), modifier = Modifier.size(15.dp)
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "CUSTOMER DETAILS", color = Color.White.copy(alpha = 0.7f),
                                    fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.4.sp
                                )
                            }
                            Surface(shape = RoundedCornerShape(17.dp), color = Color.White) {
                                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Surface(
                                        shape = RoundedCornerShape(14.dp), color = DNavy,
                                        modifier = Modifier.size(46.dp)
                                    ) {
                                        Box(contentAlignment = Alignment.Center) {
                                            Icon(
                                                Icons.Default.Person, null, tint = Color.White,
                                                modifier = Modifier.size(24.dp)
                                            )
                                        }
                                    }
                                    Spacer(Modifier.width(12.dp))
                                    Column(Modifier.weight(1f)) {
                                        // Each row is a label over its value; a null label or
                                        // value shows as an empty line.
                                        info.forEach { item ->
                                            Text(
                                                item.label ?: "", color = DMuted,
                                                fontSize = 10.sp, maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                            Text(
                                                item.value ?: "", color = DInk,
                                                fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                        }
                                        // The link is hidden once the amount already equals the
                                        // suggestion, e.g. after it was auto-filled.
                                        suggest?.let { s ->
                                            if (s != amount) {
                                                Spacer(Modifier.height(6.dp))
                                                Text(
                                                    "Use ₹$s", color = primary, fontSize = 12.sp,
                                                    fontWeight = FontWeight.Bold,
                                                    modifier = Modifier.clickable { amount = s }
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // ---- ENTER AMOUNT ----
                DCard {
                    // Digits only, quick amounts, and the earning once it is known.
                    DthScreenAmountColumn(primary, amount, { amount = it }, operator, earning)
                }
                // The message comes either from a failed operator list load or from the status
                // check.
                if (opDown != null) {
                    Spacer(Modifier.height(12.dp))
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color(0xFFFEECEC))
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.ErrorOutline, null, Modifier.size(18.dp), Color(0xFFDC2626))
                        Spacer(Modifier.width(8.dp))
                        Text(opDown!!, color = Color(0xFFB91C1C), fontSize = 12.5.sp)
                    }
                }
                // ---- DTH PLANS ----
                if (operator != null && (plansLoading || plans.isNotEmpty())) {
                    // The heading and list show while loading or when plans exist. An empty or
                    // failed result hides the whole section.
                    Spacer(Modifier.height(18.dp))
                    Text(
                        "DTH PLANS", color = DFaint, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.6.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    if (plansLoading) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(16.dp), color = primary, strokeWidth = 2.dp)
                            Spacer(Modifier.width(8.dp))
                            Text("Plans load ho rahe hain…", color = DFaint, fontSize = 12.sp)
                        }
                    } else {
                        // Category chips appear only when there is more than one category to
                        // choose from.
                        if (plans.size > 1) {
                            Row(
                                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                plans.forEachIndexed { i, c ->
                                    val on = i == cat
                                    Box(
                                        Modifier.clip(RoundedCornerShape(50))
                                            .background(if (on) DNavy else Color.White)
                                            .border(1.dp, if (on) DNavy else DLine, RoundedCornerShape(50))
                                            .clickable { cat = i }
                                            .padding(horizontal = 14.dp, vertical = 7.dp)
                                    ) {
                                        // A category without a name shows as "Plans".
                                        Text(
                                            c.name ?: "Plans", color = if (on) Color.White else DMuted,
                                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                        }
                        // getOrNull guards against an index with no category, and a category
                        // without plans renders nothing.
                        plans.getOrNull(cat)?.plans?.forEach { p ->
                            val rs = p.amount?.substringBefore('.')?.filter { it.isDigit() }.orEmpty()
                            // The plan amount is reduced to whole-rupee digits, so "499.00"
                            // becomes "499" and marks the card as selected when the amount is
                            // "499".
                            val sel = rs.isNotBlank() && rs == amount
                            Surface(
                                shape = RoundedCornerShape(14.dp), color = Color.White,
                                shadowElevation = 1.dp,
                                border = if (sel) BorderStroke(1.5.dp, primary) else null,
                                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
                                    .clickable { if (rs.isNotBlank()) amount = rs }
                            ) {
                                // Places the amount pill and the description column side by side,
                                // aligned at the top.
                                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
                                    Surface(
                                        shape = RoundedCornerShape(50),
                                        color = if (sel) primary else primary.copy(alpha = 0.1f)
                                    ) {
                                        // Shows the plan's amount text exactly as received; only
                                        // the tap and the selection test use the digits-only form.
                                        Text(
                                            p.amount ?: "", color = if (sel) Color.White else primary,
                                            fontWeight = FontWeight.Black,
                                            fontSize = 14.sp,
                                            modifier = Modifier.padding(horizontal = 11.dp, vertical = 5.dp)
                                        )
                                    }
                                    Spacer(Modifier.width(10.dp))
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            p.desc ?: "", color = DInk, fontSize = 12.5.sp, maxLines = 3,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                        // Validity is printed under the description; a missing
                                        // value leaves an empty line.
                                        Text(
                                            p.validity.orEmpty(), color = DFaint, fontSize = 10.5.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }
            // Outside the scrolling column, so the pay bar stays visible while the form scrolls.
            Surface(color = Color.White, shadowElevation = 12.dp) {
                // Sets vm.pending from the operator and ID before it goes on to checkout.
                DthCheckoutContent(vm, hint, amt, onCheckout, canPay, operatorState, numberState, opDownState)()
            }
        }
    }
}

/**
 * A white rounded card with 16 dp inner padding. Its content runs in ColumnScope, so callers can
 * stack children and use column modifiers.
 */
@Composable
internal fun DCard(content: @Composable ColumnScope.() -> Unit) {
    Surface(shape = RoundedCornerShape(18.dp), color = Color.White,
        shadowElevation = 1.5.dp, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), content = content)
    }
}

/**
 * A circular badge holding the step number in the accent colour at low opacity, followed by the
 * step title.
 */
@Composable
internal fun DStep(n: Int, text: String, accent: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(26.dp).clip(CircleShape).background(accent.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) {
            Text("$n", color = accent, fontSize = 13.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.width(10.dp))
        Text(text, color = DInk, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Fields share these colours: white containers, the accent border when focused, the plain line
 * colour when unfocused or disabled, and a separate container colour when disabled.
 */
@Composable
internal fun dFieldColors(accent: Color): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
    disabledContainerColor = Color(0xFFF8FAFC),
    focusedBorderColor = accent, unfocusedBorderColor = DLine, disabledBorderColor = DLine
)
