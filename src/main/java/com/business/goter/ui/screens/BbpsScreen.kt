/*
 * Builds a two-step bill-payment screen in Compose: a category list, then a form where the user
 * picks a biller, enters its inputs and an amount. Each piece of form data lives in a remembered
 * MutableState, and BbpsScreen passes the state objects themselves to the sub-composables, so a
 * write in one place recomposes every reader. On entry the screen loads the billers catalogue and,
 * if absent, the user profile. A deep-link key can open a form directly. Choosing a biller
 * triggers an operator-status check, and the LPG biller "HPG" also loads states for a State,
 * District and Dealer picker dialog. The helpers below reset form state (invalidate, openBiller)
 * and style the form (catStyle, cards, labels, pick fields).
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.PhonelinkRing
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shop
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.R
import com.business.goter.data.ApiClient
import com.business.goter.data.BbpsBillersResponse
import com.business.goter.data.BbpsCategory
import com.business.goter.data.Biller
import com.business.goter.data.LpgDealer
import com.business.goter.ui.AppViewModel

/**
 * Category keys paired with their display labels. The deep-link effect uses them to label a key
 * the backend did not return, e.g. "fastag" becomes "FASTag"; a key not listed here, such as
 * "rent", falls back to "Rent".
 */
internal val BBPS_CATEGORIES = listOf(
    "playcode" to "Google Play",
    "postpaid" to "Postpaid",
    "electricity" to "Electricity",
    "lpg" to "LPG",
    "landline" to "Landline",
    "broadband" to "Broadband",
    "loan" to "Pay Loan",
    "insurance" to "Insurance", "water" to "Water",
    "gas" to "Gas", "fastag" to "FASTag"
)

// Categories grouped by section.
internal val BBPS_GROUPS = listOf(
    "Utilities" to listOf("electricity", "water", "gas", "lpg"),
    "Telecom" to listOf("postpaid", "broadband", "landline"),
    "Finance & travel" to listOf("loan", "insurance", "fastag"),
    "More" to listOf("playcode")
)

/**
 * Maps a category key to its icon and tint. A null or unknown key gets the receipt icon in grey,
 * so CatHeader can draw before any category is chosen.
 */
internal fun catStyle(key: String?): Pair<ImageVector, Color> =
    when (key) {
        "electricity" -> Icons.Default.Bolt to Color(0xFFF59E0B)
        "landline" -> Icons.Default.Call to Color(0xFFEC4899)
        "postpaid" -> Icons.Default.PhonelinkRing to Color(0xFF7C3AED)
        "water" -> Icons.Default.WaterDrop to Color(0xFF06B6D4)
        "gas" -> Icons.Default.Whatshot to Color(0xFF6366F1)
        "lpg" -> Icons.Default.LocalFireDepartment to Color(0xFFEF4444)
        "broadband" -> Icons.Default.Wifi to Color(0xFF8B5CF6)
        "loan" -> Icons.Default.AccountBalance to Color(0xFF2563EB)
        "insurance" -> Icons.Default.HealthAndSafety to Color(0xFF10B981)
        "fastag" -> Icons.Default.DirectionsCar to Color(0xFFF97316)
        "playcode" -> Icons.Default.Shop to Color(0xFF16A34A)
        else -> Icons.Default.ReceiptLong to Color(0xFF64748B)
    }

/** The two steps of the bill flow. */
internal enum class Step { CATEGORY, FORM }

/**
 * This is a two-step flow. CATEGORY lists the groups, and FORM collects the biller, the inputs and
 * the amount. onNavigate receives "googleplay", onPay opens the checkout once vm.pending is set,
 * and initialCat opens a category
 * directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BbpsScreen(
    vm: AppViewModel,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {},
    onPay: () -> Unit = {},
    initialCat: String? = null
) {
    // Handed down to the form and picker rows so their click handlers can launch suspend calls
    // tied to this composition.
    val scope = rememberCoroutineScope()
    // Text colours passed down to the sub-composables along with the theme's primary colour.
    val ink = Color(0xFF141A2E)
    val muted = Color(0xFF64748B)
    val primary = MaterialTheme.colorScheme.primary
    // Held as states, so the pieces of the screen (BbpsScreenPaddingContent and what it holds)
    // read and write the same values.
    val dataState = remember { mutableStateOf<BbpsBillersResponse?>(null) }
    // The delegated var and dataState are one value: writing through either recomposes every
    // reader, including the sub-composables that receive dataState.
    var data by dataState
    val stepState = remember { mutableStateOf(Step.CATEGORY) }
    var step by stepState
    val catState = remember { mutableStateOf<BbpsCategory?>(null) }
    var cat by catState
    val billerState = remember { mutableStateOf<Biller?>(null) }
    var biller by billerState
    val showSheetState = remember { mutableStateOf(false) }
    var showSheet by showSheetState
    val billerQueryState = remember { mutableStateOf("") }
    var billerQuery by billerQueryState
    val numberState = remember { mutableStateOf("") }
    var number by numberState
    val extraState = remember { mutableStateOf("") }
    var extra by extraState
    // Kept only as a delegated var because nothing outside this composable reads it: the HPG
    // effect fills it and the state picker lists it.
    var lpgStates by remember { mutableStateOf<List<String>>(emptyList()) }
    val lpgDistrictsState = remember { mutableStateOf<List<String>>(emptyList()) }
    var lpgDistricts by lpgDistrictsState
    val lpgDealersState = remember { mutableStateOf<List<LpgDealer>>(emptyList()) }
    var lpgDealers by lpgDealersState
    val lpgStateState = remember { mutableStateOf("") }
    var lpgState by lpgStateState
    val lpgDistrictState = remember { mutableStateOf("") }
    var lpgDistrict by lpgDistrictState
    val lpgDealerNameState = remember { mutableStateOf("") }
    var lpgDealerName by lpgDealerNameState
    // Null means no picker dialog is showing.
    val lpgPickState = remember { mutableStateOf<String?>(null) }   // "state"|"district"|"dealer"
    var lpgPick by lpgPickState
    val amountState = remember { mutableStateOf("") }
    var amount by amountState
    // Only reset here, by the biller effect. The state object is passed down for the form to set
    // and read.
    val amountLockedState = remember { mutableStateOf(false) }
    val fetchedState = remember { mutableStateOf(false) }
    var fetched by fetchedState
    val fetchingState = remember { mutableStateOf(false) }
    var fetching by fetchingState
    val billRowsState = remember { mutableStateOf<List<List<String>>>(emptyList()) }
    var billRows by billRowsState
    // Not read in this composable. The state object is only passed to the form content.
    val billRefidState = remember { mutableStateOf<String?>(null) }
    val fetchErrState = remember { mutableStateOf<String?>(null) }
    var fetchErr by fetchErrState
    val fetchPopupState = remember { mutableStateOf<String?>(null) }
    var fetchPopup by fetchPopupState
    val downReasonState = remember { mutableStateOf<String?>(null) }
    var downReason by downReasonState
    // Passed down without a local delegate. This composable never reads it.
    val searchQState = remember { mutableStateOf("") }

    // A failed load leaves data null and says so in the popup. Categories then open with no
    // billers until the screen is opened again.
    LaunchedEffect(Unit) {
        // Any exception, network or parsing, is caught, so the screen stays up with data null.
        try { data = ApiClient.service.bbpsBillers() } catch (_: Exception) { fetchPopup = "Could not load billers. Please go back and try again." }
    }
    // Loads the profile only when none is held yet, so reopening the screen reuses what the view
    // model already has.
    LaunchedEffect(Unit) { if (vm.me == null) vm.loadMe() }

    // Set once the deep link has opened a form. Later runs of the effect return early, so going
    // back to the category list is not undone when data arrives.
    var deepLinked by remember { mutableStateOf(false) }

    // Deep-link to a specific category.
    LaunchedEffect(initialCat, data) {
        // Lowercased so "Electricity" matches "electricity". A null initialCat ends the effect at
        // once.
        val key = initialCat?.lowercase() ?: return@LaunchedEffect
        // A blank key is ignored, and "playcode" is never opened as a form because that category
        // leaves the screen through onNavigate instead.
        if (deepLinked || key.isBlank() || key == "playcode") return@LaunchedEffect
        // On the first run data is usually still null, so found is null and the fallback branch
        // opens the form.
        val found = data?.categories?.firstOrNull { it.key == key }
        if (found != null) { cat = found; step = Step.FORM; deepLinked = true }
        else {
            // No backend category for this key: open the form with a default label.
            val label = BBPS_CATEGORIES.firstOrNull { it.first == key }?.second
                ?: key.replaceFirstChar { it.uppercase() }
            // The empty biller list here is filled by the next effect once the catalogue loads.
            // Trace: open with "water" before loading gives an empty category; data arrives, this
            // effect returns because deepLinked is true, and the next one swaps in the loaded
            // "water" category.
            cat = BbpsCategory(key, label, emptyList()); step = Step.FORM; deepLinked = true
        }
    }

    // When the billers list is empty for this category, fall back to the loaded copy.
    LaunchedEffect(data, cat?.key) {
        // Re-runs when the catalogue arrives or the category key changes. With no category there
        // is nothing to fill.
        val key = cat?.key ?: return@LaunchedEffect
        // A category that already holds billers is kept as is and never replaced.
        if (cat?.billers.isNullOrEmpty()) {
            val found = data?.categories?.firstOrNull { it.key == key }
            // Replaces cat only with a loaded copy that has billers, so an empty backend entry
            // does not overwrite the placeholder.
            if (found != null && found.billers.isNotEmpty()) cat = found
        }
    }
    // Keyed on the biller code, so picking another biller or clearing it restarts the effect and
    // cancels a status request still in flight.
    LaunchedEffect(biller?.code) {
        // A new biller's amount stays open until its own bill is fetched.
        amountLockedState.value = false
        // With no biller there is no status to show, so the stored reason is cleared.
        val code = biller?.code ?: run { downReason = null; return@LaunchedEffect }
        downReason = try {
            // Asks for the status of this biller code. Only a biller reported unavailable stores
            // its reason. If it is available, or the request throws, the reason stays null and the
            // form is not held back.
            val s = ApiClient.service.operatorStatus(code, "bbps")
            if (!s.available) s.reason else null
        } catch (_: Exception) { null }
    }

    // LPG: load the state list for the cascading State -> District -> Dealer picker.
    LaunchedEffect(biller?.code) {
        // Runs only for "HPG", and only while the list is empty, so states load once per screen. A
        // failed load leaves it empty and is retried the next time the biller code changes to
        // "HPG".
        if (biller?.code == "HPG" && lpgStates.isEmpty()) {
            try { lpgStates = ApiClient.service.lpgStates().data } catch (_: Exception) {}
        }
    }

    // Input label comes from biller.opt_input.
    val optInput = biller?.opt_input?.takeIf { it.isNotBlank() } ?: "Consumer / Account number"
    val isLpg = biller?.code == "HPG"
    // The value is trimmed before the check below, so " 1 " still marks the second input as
    // required.
    val optInput2 = biller?.opt_input2?.trim()
    // Only the exact value "1" makes the second input required. Null, blank or any other text
    // leaves it optional.
    val opt2Required = optInput2 == "1"
    // A null or blank opt_msg falls back to "Mobile Number".
    val optMsg = biller?.opt_msg?.takeIf { it.isNotBlank() } ?: "Mobile Number"
    // Compared with true so a null bill_fetch counts as false.
    val billFetch = biller?.bill_fetch == true
    // Needs a biller and a non-blank number, plus the second input when it is required. E.g.
    // opt_input2 "1", number "123", extra "" gives false.
    val canFetch = biller != null && number.isNotBlank() &&
        (!opt2Required || extra.isNotBlank())
    // Billers that support bill fetch can only be paid once the bill has been fetched.
    val canPay = biller != null && (!billFetch || fetched)
    // An empty or non-numeric amount counts as 0.0, e.g. "" and "12a" both give 0.0, and "99.50"
    // gives 99.5.
    val amountValue = amount.toDoubleOrNull() ?: 0.0

    // Resets the biller, inputs, fetched bill and LPG choices. It leaves cat and step to the
    // caller. amountLocked resets through the biller effect once biller becomes null.
    fun clearForm() {
        biller = null; number = ""; extra = ""; amount = ""
        fetched = false; fetching = false; billRows = emptyList(); fetchErr = null
        lpgState = ""; lpgDistrict = ""; lpgDealerName = ""
        lpgDistricts = emptyList(); lpgDealers = emptyList()
    }

    // The category label titles the form, with "Bill Payment" when it has none. The category step
    // always shows "Bill Payment".
    val title = if (step == Step.FORM) cat?.label ?: "Bill Payment" else "Bill Payment"
    // The back action depends on the step: FORM returns to the category list, and CATEGORY leaves
    // the screen.
    BrandScaffold(title, {
        when (step) {
            // Clearing cat here lets the next category open fresh, and clearForm drops the
            // previous biller and inputs.
            Step.FORM -> { step = Step.CATEGORY; cat = null; clearForm() }
            Step.CATEGORY -> onBack()
        }
    }) { pad ->
        BbpsScreenPaddingContent(
            Navy, primary, canPay, stepState, searchQState, muted, dataState, billerState, numberState, extraState,
            amountState, fetchedState, amountLockedState, billRowsState, fetchErrState, lpgStateState, lpgDistrictState,
            lpgDealerNameState, lpgDistrictsState, lpgDealersState, catState, ink, onNavigate, billerQueryState,
            showSheetState, optInput, isLpg, opt2Required, optMsg, billFetch, lpgPickState, downReasonState, canFetch,
            scope, amountValue, vm, onPay, fetchingState, billRefidState, fetchPopupState
        )(pad)
    }

    // Name match ignores case. A biller with a null name is never listed, and an empty query
    // matches every named biller.
    if (showSheet) {
        val billers = cat?.billers.orEmpty().filter { it.name?.contains(billerQuery, true) == true }
        // Dismissing also clears the query, so the next opening starts unfiltered.
        ModalBottomSheet(onDismissRequest = { showSheet = false; billerQuery = "" }, containerColor = Color.White) {
            // Receives the states it writes when a biller is picked, along with the filtered list.
            BbpsBillerSheetContent(ink, primary, billers, muted, catState, billerQueryState, billerState, showSheetState,
                numberState, extraState, lpgStateState, lpgDistrictState, lpgDealerNameState, lpgDistrictsState,
                lpgDealersState, fetchedState, amountState, billRowsState, fetchErrState).run { Content() }
        }
    }

    // Copied to a local val so the when branches see a stable non-null value.
    val which = lpgPick
    if (which != null) {
        // Keyed on which, so the search text resets whenever the picker switches between state,
        // district and dealer.
        var q by remember(which) { mutableStateOf("") }
        // The else branch covers "dealer" and any other value.
        val pickTitle = when (which) { "state" -> "Select state"; "district" -> "Select district"; else -> "Select dealer" }
        // Each option is a value paired with its label. States and districts use the same text for
        // both, and dealers use code and name, with null becoming "".
        val options: List<Pair<String, String>> = when (which) {
            "state" -> lpgStates.map { it to it }
            "district" -> lpgDistricts.map { it to it }
            else -> lpgDealers.map { (it.code ?: "") to (it.name ?: "") }
        }
        // Matching is on the label or the value, case-insensitive. For dealers this lets a search
        // hit either the name or the code.
        val filtered = options.filter { it.second.contains(q, true) || it.first.contains(q, true) }
        // There is no confirm action. The dialog closes on Cancel, on dismissal, or whenever
        // lpgPick is set back to null.
        AlertDialog(
            onDismissRequest = { lpgPick = null },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { lpgPick = null }) { Text("Cancel") } },
            title = { Text(pickTitle) },
            text = {
                Column {
                    OutlinedTextField(q, { q = it }, modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Search") },
                        leadingIcon = { Icon(Icons.Default.Search, null) },
                        singleLine = true)
                    Spacer(Modifier.height(8.dp))
                    if (filtered.isEmpty()) {
                        Text("Nothing found", Modifier.padding(vertical = 14.dp), color = muted, fontSize = 13.sp)
                    } else {
                        // Capped at 340dp so a long dealer list scrolls inside the dialog.
                        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 340.dp)) {
                            // Built with the filtered list, the picker kind, and the states a
                            // selected row writes.
                            val row = BbpsItemContent(filtered, which, scope, ink, lpgStateState, lpgDistrictState, extraState,
                                lpgDealerNameState, lpgDistrictsState, lpgDealersState, fetchedState, amountState, billRowsState,
                                fetchErrState, lpgPickState)
                            // Rows are keyed by each option's value, which LazyColumn requires to
                            // be unique within the list.
                            items(filtered.size, BbpsItemsKeyFunction({ (it as Pair<*, *>).first!! }, filtered),
                                BbpsItemsContentTypeFunction(BbpsItemsNullContentType, filtered)) { with(row) { Content(it) } }
                        }
                    }
                }
            }
        )
    }

    // Popup for Fetch Bill result / errors.
    fetchPopup?.let { msg ->
        AlertDialog(
            onDismissRequest = { fetchPopup = null },
            confirmButton = { TextButton(onClick = { fetchPopup = null }) { Text("OK") } },
            icon = { Icon(Icons.Default.ReceiptLong, null) },
            title = { Text("Bill details") },
            text = { Text(msg) },
            shape = RoundedCornerShape(18.dp)
        )
    }
}

// Category header shown at the top of the bill form: icon tile, category label and the Bharat BillPay mark.
@Composable
internal fun CatHeader(cat: BbpsCategory?, billerCount: Int) {
    // A null or unknown category gets the grey receipt style.
    val (icon, color) = catStyle(cat?.key)
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Color.White,
        shadowElevation = 1.5.dp) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon tile uses the category colour at 13% alpha behind the full-colour icon.
            Box(Modifier.size(46.dp).clip(RoundedCornerShape(14.dp)).background(color.copy(alpha = 0.13f)),
                contentAlignment = Alignment.Center) {
                Icon(icon, null, modifier = Modifier.size(24.dp), tint = color)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // With no category the heading reads " bill".
                Text("${cat?.label ?: ""} bill", color = Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // A count of zero hides the biller count and shows only the scheme name.
                Text(if (billerCount > 0) "$billerCount billers · Bharat BillPay" else "Bharat BillPay", color = Faint, fontSize = 12.sp)
            }
            Image(painter = painterResource(R.drawable.bbps_assured),
                contentDescription = "Bharat BillPay", modifier = Modifier.size(34.dp))
        }
    }
}

// White section card with rounded corners.
@Composable
internal fun BCard(content: @Composable ColumnScope.() -> Unit) {
    // Shares the 18dp corners and 1.5dp shadow of CatHeader, so cards line up visually.
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Color.White,
        shadowElevation = 1.5.dp) { Column(Modifier.padding(16.dp), content = content) }
}

// Numbered sub-header with a tinted circle.
@Composable
internal fun BStep(n: Int, text: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The step number sits in a circle of the given colour at 12% alpha.
        Box(Modifier.size(26.dp).clip(CircleShape).background(color.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center) { Text("$n", color = color, fontSize = 13.sp, fontWeight = FontWeight.Black) }
        Spacer(Modifier.width(10.dp))
        Text(text, color = Ink, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
    }
}

// Field label of the BBPS form (LoginScreen has a smaller Label of its own).
@Composable
internal fun BLabel(text: String) {
    // Bottom padding spaces the label from the field below it.
    Text(text, Modifier.padding(bottom = 6.dp), color = Faint, fontSize = 11.5.sp,
        fontWeight = FontWeight.SemiBold)
}

// Dropdown-style field that opens a picker when tapped.
@Composable
internal fun LpgPickField(value: String, enabled: Boolean, accent: Color, onClick: () -> Unit) {
    // Border colour shown when the field is not enabled.
    val brd = Color(0xFFE2E8F0)
    // The click works whatever enabled is. Enabled only switches the border and text colours, so a
    // chosen value can still be changed.
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).border(1.5.dp, if (enabled) accent else brd, RoundedCornerShape(12.dp))
        .clickable(onClick = onClick).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // Grey text marks a prompt rather than a chosen value.
        Text(value, modifier = Modifier.weight(1f), color = if (enabled) Color(0xFF141A2E) else Faint, fontSize = 14.sp)
        Icon(Icons.Default.ArrowDropDown, null, tint = Faint)
    }
}

// Outlined field colors: white container, accent border when focused.
@Composable
internal fun bbpsFieldColors(accent: Color): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
    focusedBorderColor = accent, unfocusedBorderColor = DLine
)

// Any change to the inputs drops a previously fetched bill.
internal fun invalidate(
    fetched: MutableState<Boolean>, amount: MutableState<String>, billRows: MutableState<List<List<String>>>,
    fetchErr: MutableState<String?>
) {
    // Clears the fetched flag, the amount, the bill rows and the fetch error, leaving the biller
    // and inputs as they are.
    fetched.value = false; amount.value = ""; billRows.value = emptyList(); fetchErr.value = null
}

/**
 * Opens category c in the FORM step with every input reset. When b is given it is preselected,
 * otherwise the user picks from the sheet.
 */
internal fun openBiller(
    biller: MutableState<Biller?>, number: MutableState<String>, extra: MutableState<String>, amount: MutableState<String>,
    fetched: MutableState<Boolean>, amountLocked: MutableState<Boolean>, billRows: MutableState<List<List<String>>>,
    fetchErr: MutableState<String?>, lpgState: MutableState<String>, lpgDistrict: MutableState<String>,
    lpgDealerName: MutableState<String>, lpgDistricts: MutableState<List<String>>, lpgDealers: MutableState<List<LpgDealer>>,
    cat: MutableState<BbpsCategory?>, step: MutableState<Step>, c: BbpsCategory, b: Biller?
) {
    // The biller and inputs are cleared first so nothing from a previous category carries over.
    biller.value = null; number.value = ""; extra.value = ""; amount.value = ""
    fetched.value = false; amountLocked.value = false; billRows.value = emptyList(); fetchErr.value = null
    lpgState.value = ""; lpgDistrict.value = ""; lpgDealerName.value = ""
    lpgDistricts.value = emptyList(); lpgDealers.value = emptyList()
    // Setting cat and step together moves straight to the form for c.
    cat.value = c; step.value = Step.FORM
    // The invalidate call runs after the biller is set, so the new biller starts with no fetched
    // bill.
    if (b != null) { biller.value = b; invalidate(fetched, amount, billRows, fetchErr) }
}

// Navy banner above the biller search: what the screen pays, with the Bharat BillPay mark.
@Composable
internal fun categoryHeader(primary: Color, navy: Color) {
    // The navy background spans the row, with the primary-coloured tile on the left.
    Row(Modifier.background(navy).padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(46.dp).clip(RoundedCornerShape(14.dp)).background(primary),
            contentAlignment = Alignment.Center) {
            Icon(Icons.Default.ReceiptLong, null, modifier = Modifier.size(24.dp), tint = Color.White)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("Pay your bills", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            Text("Electricity, gas, water, broadband and more", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
        }
        Image(painter = painterResource(R.drawable.bbps_assured),
            contentDescription = "Bharat BillPay", modifier = Modifier.size(34.dp))
    }
}

// Placeholder of the biller search.
@Composable
internal fun BillerSearchPlaceholder() = Text("Search billers")

// Step 1 of the form: the chosen biller, or the prompt that opens the biller sheet.
@Composable
internal fun formCard(
    primary: Color, billers: List<Biller>, data: MutableState<BbpsBillersResponse?>, biller: MutableState<Biller?>,
    billerQuery: MutableState<String>, billerOpen: MutableState<Boolean>, muted: Color, ink: Color
) {
    // Numbered step header in the primary colour.
    BStep(1, "Biller details", primary)
    Spacer(Modifier.height(12.dp)); BLabel("Biller")
    // Tapping clears the search and opens the biller sheet. The field stays enabled-looking only
    // once a biller is chosen.
    LpgPickField(biller.value?.name ?: "Select biller", biller.value != null, primary) { billerQuery.value = ""; billerOpen.value = true }
    // Until the catalogue arrives the category has no billers to pick from.
    if (data.value == null || billers.isEmpty()) {
        Spacer(Modifier.height(8.dp))
        Text(if (data.value == null) "Loading billers…" else "No billers in this category", color = muted, fontSize = 12.sp)
    }
}

// The fetched bill under the biller and number it belongs to.
@Composable
internal fun billRowsCard(
    biller: MutableState<Biller?>, muted: Color, number: MutableState<String>,
    billRows: MutableState<List<List<String>>>, ink: Color
) {
    // Lays out the fetched bill as a title, a subtitle and one row per entry.
    Column(Modifier.padding(16.dp)) {
        Text("BILL DETAILS", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // A missing biller name leaves the part before the dot blank, with the entered number
        // after it.
        Text("${biller.value?.name.orEmpty()} · ${number.value}", color = muted, fontSize = 12.sp)
        // Each row is one [name, value] pair, as the bottom bar reads them too. A missing value
        // shows as blank, and cells past the second are not shown.
        billRows.value.forEach { row ->
            Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                Text(row.getOrElse(0) { "" }, Modifier.weight(1f), color = muted, fontSize = 12.sp)
                Text(row.getOrElse(1) { "" }, color = ink, fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
