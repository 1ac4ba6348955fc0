/*
 * Shows the transaction history. HistoryScreen loads transactions from ApiClient.service.history
 * for an optional inclusive date window, then on every recomposition derives summary counts and a
 * search-and-status-filtered list in memory and renders each match as a TxnCard. Period chips and
 * the date-range dialog change fromStr/toStr, and those two values are the only keys that trigger
 * a new fetch. Search text and status chips filter locally without a network call. Each TxnCard
 * keeps its own expanded and complaint-dialog state, and successful ones can pass the record to
 * shareReceiptImage. Dates travel as yyyy-MM-dd strings: dayStr builds them from local-time day
 * offsets and fmtMillis from the picker's UTC milliseconds.
 */
package com.business.goter.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.ApiClient
import com.business.goter.data.Txn
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Returns the local-time calendar day that lies offsetDays before now, as yyyy-MM-dd. 0 gives
 * today and 6 gives the day six days back, so the pair dayStr(6)..dayStr(0) is a seven-day
 * inclusive window. A new formatter is built on each call because SimpleDateFormat is not
 * thread-safe.
 */
fun dayStr(offsetDays: Int): String =
    SimpleDateFormat(
        "yyyy-MM-dd",
        Locale.US
    ).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -offsetDays) }.time)
/**
 * Formats epoch milliseconds as yyyy-MM-dd in UTC rather than local time. Material3 date pickers
 * report a selected day as UTC midnight, so a local zone west of UTC would otherwise print the
 * previous day.
 */
internal fun fmtMillis(ms: Long): String =
    SimpleDateFormat(
        "yyyy-MM-dd",
        Locale.US
    ).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(ms))

/** Clean, borderless search field (no outline box) with a consistent look. */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun BasicSearchField(query: String, onQueryChange: (String) -> Unit, modifier: Modifier) {
    // Makes every container and indicator colour transparent so the field draws no box or
    // underline, and the surrounding Surface supplies the visible background.
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        disabledContainerColor = Color.Transparent,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        cursorColor = MaterialTheme.colorScheme.primary
    )
    // The field is fully controlled: it shows whatever query the caller passes in, and each
    // keystroke only reaches the caller through onQueryChange.
    TextField(
        value = query, onValueChange = onQueryChange, singleLine = true,
        placeholder = { Text("Search operator, number, ref…", color = Faint, fontSize = 13.5.sp) },
        textStyle = androidx.compose.ui.text.TextStyle(color = Ink, fontSize = 13.5.sp),
        keyboardOptions = KeyboardOptions(),
        colors = colors, modifier = modifier
    )
}

/** Small summary tile (value over label) for dark or coloured backgrounds. */
@Composable
fun MiniStat(modifier: Modifier, value: String, label: String) {
    // The modifier the caller passes comes first, so a weight(1f) from a Row lets the tiles share
    // the width equally before clipping and padding are applied.
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.09f))
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(12.dp))
            .padding(vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The value is drawn heavy and fully white above a dimmer, smaller label, which assumes a
        // dark or accent-coloured parent behind the tile.
        Text(value, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
        Text(label, color = Color.White.copy(alpha = 0.62f), fontSize = 10.sp)
    }
}

// ── shared palette ────────────────────────────────────────────────
internal val Ink = Color(0xFF0F172A)
internal val Muted = Color(0xFF475569)
internal val Faint = Color(0xFF64748B)
private val GreenH = Color(0xFF16A34A)
private val RedH = Color(0xFFDC2626)
private val AmberH = Color(0xFFD97706)
internal val Navy = Color(0xFF0B1120)
internal val PageBackground = Color(0xFFF4F6F9)

/**
 * Draws a pill-shaped toggle chip. When selected it is filled with the given colour and shows
 * white text; otherwise it is white with a light grey border and muted text. The click area covers
 * the whole padded pill because clickable comes before the inner padding.
 */
@Composable
internal fun HistChip(
    label: String, selected: Boolean, color: Color, onClick: () -> Unit
) {
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) color else Color.White)
            .border(1.5.dp, if (selected) color else Color(0xFFE2E8F0), RoundedCornerShape(50))
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Text(
            label, color = if (selected) Color.White else Muted,
            fontSize = 12.sp, fontWeight = FontWeight.Bold
        )
    }
}

/** Deterministic colour per operator name. */
private fun opColor(name: String?): Color {
    // Eight fixed colours. An operator name always maps to the same one, so a given operator keeps
    // one avatar colour across cards and sessions.
    val palette = listOf(
        Color(0xFF2563EB), Color(0xFF7C3AED), Color(0xFF0D9488), Color(0xFFDB2777),
        Color(0xFFEA580C), Color(0xFF0EA5E9), Color(0xFF16A34A), Color(0xFFD97706)
    )
    // A null name becomes "?", so a missing operator still gets a stable colour instead of being
    // treated as empty.
    val key = (name ?: "?").trim()
    // A name that is blank after trimming gets the first palette colour, with no hashing.
    if (key.isEmpty()) return palette[0]
    // The hash is the plain sum of the character codes, so names that are anagrams of each other
    // share a colour. For example, "AB" gives 65 + 66 = 131.
    var h = 0; for (c in key) h += c.code
    // The index wraps the sum into the palette: 131 % 8 = 3 selects the fourth colour, and a null
    // operator ("?", code 63) gives 63 % 8 = 7.
    return palette[h % palette.size]
}

// ─────────────────────────────────────────────────────────────────
//  History: summary stats, search, period and status filters, and the
//  transaction cards — each with an operator-initial avatar (status dot
//  overlaid), amount + status chip, and a tap-to-expand detail panel.
// ─────────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onBack: () -> Unit) {
    // The theme primary colour tints the summary band, the All chip and the period chips.
    val accent = MaterialTheme.colorScheme.primary

    // Starts true so the shimmer placeholder shows before the first response, instead of the empty
    // state.
    var loading by remember { mutableStateOf(true) }
    var txns by remember { mutableStateOf<List<Txn>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    // Holds one of the listed keys. Any other value falls to the else branch of the filter and
    // shows everything.
    var statusFilter by remember { mutableStateOf("all") } // all | success | pending | failed
    var range by remember { mutableStateOf("all") }        // all | today | 7d | 30d | custom
    // fromStr and toStr are the LaunchedEffect keys. Both null means no date window; changing
    // either one cancels the running fetch and starts a new one.
    var fromStr by remember { mutableStateOf<String?>(null) } // inclusive, yyyy-MM-dd
    var toStr by remember { mutableStateOf<String?>(null) }   // inclusive, yyyy-MM-dd
    var showPicker by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }

    // No range → latest 20; with a range → that window (capped to 100).
    LaunchedEffect(fromStr, toStr) {
        loading = true
        try {
            // Asks for 20 rows when no window is set and 100 when one is. A window holding more
            // than 100 transactions therefore shows only what the server returns within that
            // limit.
            val fetch = if (fromStr == null && toStr == null) 20 else 100
            // A failed call empties txns and shows the error, so no earlier window's list stays on
            // screen as this one's; a cancelled one leaves both to the fetch that replaced it.
            // finally clears loading whether the call succeeded or failed.
            txns = ApiClient.service.history(fromStr, toStr, fetch).data; failed = false
        } catch (e: Exception) { if (e !is CancellationException) { txns = emptyList(); failed = true } } finally { loading = false }
    }

    // total, success and gross are computed over every loaded transaction, not the filtered list,
    // so search and status chips never change the summary band.
    val total = txns.size
    val success = txns.count { it.status == "SUCCESS" }
    // Volume counts only SUCCESS amounts. Pending, failed and refunded amounts are excluded.
    val gross = txns.filter { it.status == "SUCCESS" }.sumOf { it.amount }
    // The query is trimmed and lowercased once here. Each field is lowercased below, so matching
    // is a case-insensitive substring test.
    val q = query.trim().lowercase()
    // A transaction is kept only if it passes both the text search and the status filter. A null
    // operator, number or ref is treated as an empty string, so it never matches a non-blank
    // query.
    val filtered = txns.filter { t ->
        val hit = q.isBlank() ||
            (t.operator ?: "").lowercase().contains(q) ||
            (t.number ?: "").lowercase().contains(q) ||
            (t.ref ?: "").lowercase().contains(q)
        val s = t.status ?: ""
        // REFUNDED is grouped under the "failed" filter together with FAILED. A status outside the
        // four known values shows only under "all".
        val statusOk = when (statusFilter) {
            "success" -> s == "SUCCESS"
            "pending" -> s == "PENDING"
            "failed" -> s == "FAILED" || s == "REFUNDED"
            else -> true
        }
        hit && statusOk
    }

    // Everything sits in one vertical scroll, and the cards are placed with forEach rather than a
    // lazy list, so the whole fetched list (up to 100 rows) is composed at once.
    BrandScaffold("History", onBack) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
        ) {
            // summary
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 7.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(accent)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each MiniStat gets an equal weight, so the three tiles split the band width in
                // thirds.
                MiniStat(Modifier.weight(1f), "$total", "Total")
                MiniStat(Modifier.weight(1f), "$success", "Success")
                // Formats with grouping separators and two decimals using the default locale, so a
                // gross of 12345.5 prints as ₹12,345.50 under an English locale.
                MiniStat(Modifier.weight(1f), "₹${"%,.2f".format(gross)}", "Volume")
            }

            // search
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                shadowElevation = 1.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 7.dp)
            ) {
                Row(
                    Modifier.padding(horizontal = 13.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Typing only rewrites query, which re-runs the in-memory filter on the next
                    // recomposition without fetching again.
                    BasicSearchField(query, { query = it }, Modifier.fillMaxWidth())
                }
            }

            // time period
            Box(Modifier.fillMaxWidth().padding(horizontal = 14.dp)) {
                // "custom" only opens the picker. range and the dates change later, when the
                // dialog is confirmed. The other choices set range and both dates together, and
                // the date change is what re-runs the fetch. Picking a preset that is already
                // active leaves the keys unchanged, so nothing is refetched.
                PeriodChips(
                    value = range,
                    accent = accent,
                    onPick = { p ->
                        when (p) {
                            "custom" -> showPicker = true
                            "today" -> { range = "today"; fromStr = dayStr(0); toStr = dayStr(0) }
                            "7d" -> { range = "7d"; fromStr = dayStr(6); toStr = dayStr(0) }
                            "30d" -> { range = "30d"; fromStr = dayStr(29); toStr = dayStr(0) }
                            else -> { range = "all"; fromStr = null; toStr = null }
                        }
                    }
                )
            }

            // status filter chips
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Chip counts come from the full loaded list, so each label shows how many rows
                // that filter would select before any search is applied.
                HistChip("All $total", statusFilter == "all", accent) { statusFilter = "all" }
                HistChip("Success $success",
                    statusFilter == "success", GreenH) { statusFilter = "success" }
                // The pending and failed counts use the same status tests as the filter, so each
                // chip's number matches what it selects.
                HistChip("Pending ${txns.count { it.status == "PENDING" }}",
                    statusFilter == "pending", AmberH) { statusFilter = "pending" }
                HistChip("Failed ${txns.count { it.status == "FAILED" || it.status == "REFUNDED" }}",
                    statusFilter == "failed", RedH) { statusFilter = "failed" }
            }

            when {
                // While loading, shimmer rows replace the list, and this branch is checked before
                // the empty case so an in-flight fetch never shows "No transactions".
                loading -> ShimmerRows(6, pad = 12)
                failed -> EmptyState("⚠️", "Could not load transactions", "Check your connection and pick the period again.")
                // Shown both when nothing was fetched and when the search or status filter removed
                // every row.
                filtered.isEmpty() -> EmptyState(
                    "🧾", "No transactions", "Nothing matches these filters."
                )
                else -> Column(Modifier.padding(top = 2.dp, bottom = 12.dp)) {
                    filtered.forEach { txn -> key(txn) { TxnCard(txn) } }
                }
            }
        }
    }

    // The dialog sits outside the scaffold and is composed only while showPicker is true.
    if (showPicker) {
        // The picker state is remembered inside the if block, so each opening starts with no
        // selection.
        val state = rememberDateRangePickerState()
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val start = state.selectedStartDateMillis
                    val end = state.selectedEndDateMillis
                    if (start != null) {
                        // range becomes "custom" only when a start date was chosen. Pressing OK
                        // with nothing selected just closes the dialog and leaves the current
                        // window in place.
                        range = "custom"
                        fromStr = fmtMillis(start)
                        // A start date without an end date becomes a one-day window, because the
                        // end falls back to the start.
                        toStr = fmtMillis(end ?: start)
                    }
                    showPicker = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { showPicker = false }) { Text("Cancel") } }
        ) { DateRangePicker(state = state, modifier = Modifier.height(480.dp), title = null) }
    }
}

/** One transaction card; tapping it toggles the detail panel. */
@Composable
fun TxnCard(t: Txn) {
    // Each card remembers its own expanded flag. The forEach keys it by transaction, so when
    // filtering reorders the list an open state stays with the record.
    var open by remember { mutableStateOf(false) }
    var showComplaint by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val st = t.status ?: ""
    val isSuccess = st == "SUCCESS"
    // Maps the status to a colour and icon. SUCCESS is green with a check; FAILED and REFUNDED are
    // red with a cross; anything else, including blank or PENDING, is amber with a clock.
    val (stColor, stIcon) = when (st) {
        "SUCCESS" -> GreenH to Icons.Filled.CheckCircle
        "FAILED", "REFUNDED" -> RedH to Icons.Filled.Cancel
        else -> AmberH to Icons.Filled.Schedule
    }
    // The title falls back from operator to number to a dash, so a card always has some heading.
    val name = t.operator ?: t.number ?: "—"
    // Takes the first non-space character of the title in upper case. The dash fallback therefore
    // yields "—" as the initial, and "?" appears only when the trimmed title is empty.
    val initial = name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    // The colour is keyed on operator alone, not on the displayed title, so cards with no operator
    // share the "?" colour even when they show different numbers.
    val avColor = opColor(t.operator)

    // runCatching catches anything shareReceiptImage throws, including a bitmap allocation failure
    // that happens before its own try block, so a failed share never crashes the card.
    fun shareTxn() {
        runCatching { shareReceiptImage(context, t) }
    }

    // animateContentSize animates the height change when the detail panel opens or closes.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 5.dp)
            .animateContentSize(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        shadowElevation = 1.5.dp
    ) {
        // The whole card body toggles open, but the copy icons and buttons inside take their own
        // clicks, so tapping them does not also toggle the card.
        Column(
            Modifier
                .clickable { open = !open }
                .padding(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // operator initial with the status dot on its corner
                Box(contentAlignment = Alignment.BottomEnd) {
                    Box(
                        Modifier
                            .size(44.dp)
                            .clip(RoundedCornerShape(13.dp))
                            .background(Brush.linearGradient(listOf(avColor, avColor.copy(alpha = 0.78f)))),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(initial, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    }
                    // The status badge is offset 3dp past the avatar's bottom-right corner. Its
                    // white padding ring, made by two clips around the padding, separates it
                    // visually from the avatar.
                    Box(
                        Modifier
                            .offset(3.dp, 3.dp)
                            .size(17.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                            .padding(1.5.dp)
                            .clip(CircleShape)
                            .background(stColor),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(stIcon, contentDescription = null, modifier = Modifier.size(10.dp), tint = Color.White)
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(name, color = Ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(t.number ?: "", color = Faint, fontSize = 11.5.sp)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The amount uses the same default-locale two-decimal grouping as the summary
                    // band.
                    Text(
                        "₹${"%,.2f".format(t.amount)}",
                        color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Black
                    )
                    Spacer(Modifier.height(3.dp))
                    // The status pill shows the raw status text, or a dash when blank, tinted with
                    // the status colour at low opacity.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(50))
                            .background(stColor.copy(alpha = 0.12f))
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        Text(
                            if (st.isBlank()) "—" else st,
                            color = stColor, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold
                        )
                    }
                }
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(prettyDate(t.date), color = Faint, fontSize = 10.5.sp)
                // The commission badge appears only for successful rows with a positive
                // commission, so a zero or negative value hides it.
                if (isSuccess && t.commission > 0.0) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(GreenH.copy(alpha = 0.1f))
                            .padding(horizontal = 7.dp, vertical = 2.dp)
                    ) {
                        Text(
                            "+₹${"%,.2f".format(t.commission)} comm.",
                            color = GreenH, fontSize = 9.5.sp, fontWeight = FontWeight.ExtraBold
                        )
                    }
                }
                Spacer(Modifier.weight(1f))
                // The short ref is shown only when non-blank. The Spacer weight before it pushes
                // it to the right edge.
                if (!t.ref.isNullOrBlank()) {
                    Text("#${t.ref}", color = Faint, fontSize = 10.5.sp, maxLines = 1)
                }
            }

            // Detail rows are composed only while the card is expanded.
            if (open) {
                Spacer(Modifier.height(12.dp))
                HorizontalDivider(color = GHair)
                Spacer(Modifier.height(10.dp))
                // Reference is always listed, showing a dash when null. The copy icon appears only
                // for a non-blank ref, and the let keeps a null ref off the clipboard.
                DetailRow("Reference", t.ref) { t.ref?.let { clipboard.setText(AnnotatedString(it)) } }
                if (!t.op_ref.isNullOrBlank()) {
                    // Reaching this line requires op_ref to be non-blank, which is what makes the
                    // non-null assertion hold inside the copy lambda.
                    DetailRow("Operator ref", t.op_ref) { clipboard.setText(AnnotatedString(t.op_ref!!)) }
                }
                if (isSuccess) {
                    // Cashback is shown for every successful row, even when it is zero, unlike the
                    // badge above, which needs a positive commission.
                    DetailRow("Cashback earned", "₹${"%,.2f".format(t.commission)}") {}
                }
                // the generic success message adds nothing, so it is not shown
                val msg = t.message?.trim()
                // Trailing periods are removed and case is ignored, so "payment processed
                // successfully." is hidden too. Any other non-blank message is shown.
                if (!msg.isNullOrBlank() &&
                    !msg.trimEnd('.').equals("Payment Processed Successfully", ignoreCase = true)
                ) {
                    Spacer(Modifier.height(6.dp))
                    Text(msg, color = Muted, fontSize = 11.5.sp)
                }
                // Share and Complaint are offered only for SUCCESS transactions. Each button takes
                // half the row through its equal weight.
                if (isSuccess) {
                    Spacer(Modifier.height(12.dp))
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Share uses the card's context, so the chooser is started from whatever
                        // context LocalContext supplies.
                        OutlinedButton(
                            onClick = { shareTxn() },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp)
                        ) { Text("Share") }
                        // Opening the complaint only sets a flag. The dialog is composed below the
                        // card, outside the clickable body.
                        OutlinedButton(
                            onClick = { showComplaint = true },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFB45309))
                        ) { Text("Complaint") }
                    }
                }
            }
        }
    }

    // onDone, once the backend has registered the complaint, shows the confirmation toast and
    // then closes the dialog. A refusal or an exception keeps the dialog open with its message.
    if (showComplaint) {
        ComplaintDialog(
            t,
            onClose = { showComplaint = false },
            onDone = {
                Toast.makeText(context, "Complaint registered.", Toast.LENGTH_SHORT).show()
                showComplaint = false
            }
        )
    }
}

/**
 * Collects a complaint description; Submit (ComplaintSubmitButton) sends it for the transaction
 * and runs onDone once the backend accepts it. While busy is set,
 * dismissal and Submit are both disabled, so the dialog cannot close or resubmit partway through.
 * The description text and error are remembered per dialog and reset each time it is opened again.
 */
@Composable
private fun ComplaintDialog(t: Txn, onClose: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val messageState = remember { mutableStateOf("") }
    val busyState = remember { mutableStateOf(false) }
    val errState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val busy by busyState
    val err by errState

    // Tapping outside the dialog or pressing back is ignored while busy.
    AlertDialog(
        onDismissRequest = { if (!busy) onClose() },
        confirmButton = { ComplaintSubmitButton(scope, t, onDone, messageState, errState, busyState) },
        dismissButton = { TextButton(onClick = { if (!busy) onClose() }) { Text("Cancel") } },
        title = { Text("Raise a complaint") },
        text = {
            Column {
                Text(
                    "${t.operator ?: ""} · ${t.number ?: ""}  ·  ₹${"%,.2f".format(t.amount)}",
                    color = Muted, fontSize = 12.sp
                )
                if (!t.ref.isNullOrBlank()) {
                    Text("Ref: ${t.ref}", color = Faint, fontSize = 11.sp)
                }
                Spacer(Modifier.height(12.dp))
                // Input is cut to 500 characters on every change, so pasted text longer than that
                // is silently truncated.
                OutlinedTextField(
                    value = message,
                    onValueChange = { message = it.take(500) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Describe the issue") },
                    minLines = 3,
                    shape = RoundedCornerShape(12.dp)
                )
                // The error line renders only while err is non-null. It is cleared when a valid
                // submit begins.
                err?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = RedH, fontSize = 12.sp)
                }
            }
        },
        shape = RoundedCornerShape(18.dp)
    )
}

/**
 * Draws a label/value line. The label takes all spare width so the value sits at the right, and a
 * copy icon follows only when the value is non-blank. A null value shows a dash with no icon.
 */
@Composable
private fun DetailRow(
    label: String, value: String?, onCopy: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Muted, fontSize = 11.5.sp, modifier = Modifier.weight(1f))
        Text(
            value ?: "—",
            color = Ink, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold
        )
        // The icon's visibility depends on the value, not on whether onCopy does anything, so a
        // row with a non-blank value always shows the icon.
        if (!value.isNullOrBlank()) {
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.Filled.ContentCopy, contentDescription = "Copy",
                tint = Faint, modifier = Modifier
                    .size(15.dp)
                    .clickable { onCopy() }
            )
        }
    }
}

/** Draws the transaction details as a label/value PNG receipt and shares it.
 *  Falls back to a plain-text share if saving or sharing the image fails. */
fun shareReceiptImage(context: Context, t: Txn) {
    // Anything other than SUCCESS, including PENDING, gets the red status colour on the receipt.
    val ok = t.status == "SUCCESS"
    // Rows are collected first because their count sets the bitmap height. Reference and Operator
    // Ref are added only when non-blank, so a receipt has five to seven rows.
    val rows = buildList {
        add("Operator" to (t.operator ?: "-"))
        add("Number" to (t.number ?: "-"))
        add("Amount" to ("₹${"%,.2f".format(t.amount)}"))
        add("Status" to (t.status ?: "-"))
        if (!t.ref.isNullOrBlank()) add("Reference" to t.ref)
        if (!t.op_ref.isNullOrBlank()) add("Operator Ref" to t.op_ref)
        add("Date" to prettyDate(t.date))
    }

    // ── Rich image receipt ──
    val w = 1000
    val padX = 60f
    val headerH = 220f
    val rowH = 92f
    // The height is 260 for the header area plus one 92-pixel band per row plus a 60-pixel bottom
    // margin. Seven rows give 260 + 644 + 60 = 964 pixels.
    val totalH = (260f + rows.size * rowH + 60f).toInt()
    // ARGB_8888 uses four bytes per pixel, so a 1000×964 receipt needs about 3.9 MB. This
    // allocation happens outside the try below, so a failure here propagates to the caller.
    val bmp = android.graphics.Bitmap.createBitmap(
        w, totalH, android.graphics.Bitmap.Config.ARGB_8888
    )
    val c = android.graphics.Canvas(bmp)
    c.drawColor(android.graphics.Color.WHITE)

    val bold = android.graphics.Typeface.create(
        android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD
    )
    // dark header band
    val bandPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.parseColor("#0B1120")
    }
    // The band spans the full width and the first 220 pixels, and both title lines are drawn on
    // top of it.
    c.drawRect(0f, 0f, w.toFloat(), headerH, bandPaint)

    // title
    val titlePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.WHITE
        textSize = 52f
        typeface = bold
    }
    // drawText places text by its baseline, so the title's baseline sits at y = 108 inside the
    // band and the status line at 168.
    c.drawText("Transaction Receipt", padX, 108f, titlePaint)
    // status (colored text)
    titlePaint.textSize = 40f
    // The same Paint is reused for the status line, only resized and recoloured after the title is
    // drawn.
    titlePaint.color = if (ok) android.graphics.Color.parseColor("#86EFAC")
    else android.graphics.Color.parseColor("#FCA5A5")
    c.drawText(t.status ?: "", padX, 168f, titlePaint)

    // rows
    val labelPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.parseColor("#64748B")
        textSize = 34f
    }
    val valuePaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.parseColor("#1E293B")
        textSize = 36f
        typeface = bold
        textAlign = android.graphics.Paint.Align.RIGHT
    }
    val dividerPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.parseColor("#F1F5F9")
    }
    // The first row's baseline is 96 below the header, at 316. With seven rows the last baseline
    // lands at 316 + 6×92 = 868, and its divider at 896, inside the 964-pixel height.
    var y = headerH + 96f
    rows.forEach { (label, value) ->
        c.drawText(label, padX, y, labelPaint)
        valuePaint.color = android.graphics.Color.parseColor("#1E293B")
        // valuePaint is right-aligned, so x = w − padX = 940 is where the value ends. Long values
        // grow leftward and can overlap the label.
        c.drawText(value, w - padX, y, valuePaint)
        // faint divider under the row
        c.drawRect(padX, y + 28f, w - padX, y + 29.5f, dividerPaint)
        // Each row advances the baseline by exactly rowH, the same step used to size the bitmap.
        y += rowH
    }

    // Only saving and sharing are guarded here. Any exception in these steps switches to the
    // plain-text share.
    try {
        // persist & share
        val dir = java.io.File(context.cacheDir, "shared")
        // mkdirs result is ignored. If the directory cannot be made, the stream open below throws
        // and the fallback runs.
        dir.mkdirs()
        // The fixed name means each share overwrites the previous receipt in the cache.
        val file = java.io.File(dir, "receipt.png")
        java.io.FileOutputStream(file).use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // The authority string must match a FileProvider declared for this package. If it doesn't,
        // getUriForFile throws and the text fallback is used.
        val uri = androidx.core.content.FileProvider.getUriForFile(
            context, "${context.packageName}.appfileprovider", file
        )
        // The image is attached as a content URI through EXTRA_STREAM, not as a file path.
        val send = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(android.content.Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app could not read the content URI.
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser lets the user pick a target each time. If no activity can handle it,
        // startActivity throws into the fallback.
        context.startActivity(android.content.Intent.createChooser(send, "Share receipt"))
    } catch (e: Exception) {
        // text fallback if saving or sharing the image fails
        val text =
            "Transaction ${t.ref ?: ""}\n${t.operator ?: ""} ${t.number ?: ""}\nAmount ₹${"%,.2f".format(t.amount)}\nStatus ${t.status ?: ""}"
        // The fallback carries only ref, operator, number, amount and status. Missing fields
        // become empty strings, not dashes.
        val send = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(android.content.Intent.EXTRA_TEXT, text)
        }
        // A failure to start the text chooser is swallowed, so when sharing is impossible
        // altogether nothing happens and nothing is shown.
        try {
            context.startActivity(android.content.Intent.createChooser(send, "Share receipt"))
        } catch (_: Throwable) {}
    }
}

/**
 * Turns an ISO-style timestamp into "day · HH:mm". "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd ·
 * HH:mm". A value with no "T" is returned unchanged as the day part.
 */
fun prettyDate(iso: String?): String {
    // Null or blank input gives a dash, matching the other placeholders on the card.
    if (iso.isNullOrBlank()) return "—"
    // Splitting on "T" separates the date from the time. Anything after a second "T" is ignored.
    val parts = iso.split("T")
    val day = parts.getOrNull(0) ?: return iso
    // Keeps the first five characters of the time, which are hours and minutes, so seconds,
    // fractions and zone suffixes are dropped.
    val time = parts.getOrNull(1)?.take(5) ?: ""
    return if (time.isNotBlank()) "$day · $time" else day
}
