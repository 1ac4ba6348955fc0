/*
 * Renders the wallet: a dark hero card with the balance and in/out totals, a search box, two rows
 * of filter chips and a ledger list grouped by day. WalletScreen keeps all its state in remembered
 * variables. The date chips and the picker dialog only set from/to, and a LaunchedEffect keyed on
 * that pair refetches the ledger from ApiClient.service. Search text and the type chip never
 * refetch; they filter the loaded rows on each recomposition, and dayLabel buckets what is left.
 * LedgerRow then draws each row, with kindStyle choosing its icon and tint, while the balance
 * comes from the view model's dashboard, requested once when the screen first composes.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCard
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.NorthEast
import androidx.compose.material.icons.filled.PhonelinkRing
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.SouthWest
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.ApiClient
import com.business.goter.data.Ledger
import com.business.goter.ui.AppViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CancellationException

/** Wallet screen: balance hero, ledger grouped by day, search, type filters and a date-range picker. */
internal val WInk = Color(0xFF0F172A)
internal val WMuted = Color(0xFF475569)
internal val WFaint = Color(0xFF64748B)
private val WGreen = Color(0xFF16A34A)
private val WRed = Color(0xFFDC2626)
internal val WNavy = Color(0xFF0B1120)
private val WPg = Color(0xFF7C3AED)            // payment-gateway tone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(vm: AppViewModel, onBack: () -> Unit, onAddMoney: () -> Unit) {
    val brand = MaterialTheme.colorScheme.primary
    // Starts true so the first frame shows the loading card rather than "No transactions yet"
    // before the fetch effect has run.
    var loading by remember { mutableStateOf(true) }
    var rows by remember { mutableStateOf<List<Ledger>>(emptyList()) }
    var search by remember { mutableStateOf("") }
    // Any value outside these keys falls to the else branch below and lets every row through.
    var filter by remember { mutableStateOf("all") } // all|credit|debit|cashback|refund|pg
    // date range chips
    var range by remember { mutableStateOf("all") } // all | today | yesterday | 30d | custom
    // from/to are the only date bounds sent to the ledger call, and null for both means full
    // history. range just marks which chip is lit, so every chip sets it in the same handler as
    // the pair.
    var from by remember { mutableStateOf<String?>(null) }
    var to by remember { mutableStateOf<String?>(null) }
    // Drives the date-range dialog that is drawn after the scaffold, outside the scrolling column.
    var showPicker by remember { mutableStateOf(false) }
    // Lets the empty state tell a failed fetch apart from a range that really has no entries.
    var failed by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition and is not repeated when the date
    // range changes.
    LaunchedEffect(Unit) { vm.loadDashboard() }

    // (re)load ledger whenever the date range changes
    LaunchedEffect(from, to) {
        // Rows from the previous range stay on screen while this is true, because the loading card
        // only shows when rows is empty.
        loading = true
        try {
            // Local copies, so the request and the page-size choice below use the same pair.
            val f = from; val t = to
            // date-filtered fetches ask for a larger page
            val limit = if (f == null && t == null) 50 else 100
            // failed is cleared only after a successful call, so a retry that succeeds removes the
            // error message.
            rows = ApiClient.service.ledger(f, t, limit).data; failed = false
            // A failed call shows its error in place of the old range's rows; a cancelled one
            // leaves them to the fetch that replaced it.
        } catch (e: Exception) { if (e !is CancellationException) { rows = emptyList(); failed = true } }
        finally { loading = false }
    }

    // Falls back to 0.0 while the dashboard is null, so the hero reads ₹0.00 until it arrives.
    val balance = vm.dashboard?.balance ?: 0.0
    // hero in/out reflect the loaded history
    val totalIn = rows.filter { it.type == "credit" }.fold(0.0) { a, r -> a + r.amount }
    val totalOut = rows.filter { it.type == "debit" }.fold(0.0) { a, r -> a + r.amount }

    // An empty query matches every row, since contains("") is always true, and null fields are
    // turned into "" before the test.
    val q = search.trim().lowercase()
    // client-side filter — search text and type chip
    val filtered = rows.filter { r ->
        val matchesSearch = listOf(r.description, r.reference, r.title)
            .any { (it ?: "").lowercase().contains(q) }
        // Credit and debit test type, refund and cashback test kind, and pg needs both via == "pg"
        // and one of three kinds, so a refund made via pg matches both the Refunds and PG
        // Recharges chips.
        val typeOk = when (filter) {
            "credit" -> r.type == "credit"
            "refund" -> r.kind == "refund"
            "pg" -> r.via == "pg" && (r.kind == "pg_payment" || r.kind == "recharge" || r.kind == "refund")
            "cashback" -> r.kind == "cashback"
            "debit" -> r.type == "debit"
            else -> true
        }
        // A row is kept only when it passes both the search and the type test.
        matchesSearch && typeOk
    }
    // group rows into Today / Yesterday / dated buckets
    val groups = filtered.groupBy { dayLabel(it.date) }   // insertion order preserved

    BrandScaffold("Wallet", onBack) {
      // Applies the scaffold's inner padding first, then 14dp of its own, inside a vertically
      // scrolling column.
      Column(Modifier.padding(it).verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Shown only when nothing has loaded yet; a refetch keeps the old rows visible instead.
        if (loading && rows.isEmpty()) LoadingCard()

        // ── hero card ──
        GCard(color = WNavy, alpha = 0.26f, pad = 18) {
            Text("TOTAL BALANCE", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            // The grouping comma and decimal mark follow the device's default locale; under US
            // rules 12345.6 prints as ₹12,345.60.
            Text("₹" + "%,.2f".format(balance), color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Black)
            Row(modifier = Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each stat takes weight 1, so the two share the row width equally.
                HeroStat(Modifier.weight(1f), Icons.Default.ArrowUpward, "In", totalIn, Color(0xFF6FE3A0))
                HeroStat(Modifier.weight(1f), Icons.Default.ArrowDownward, "Out", totalOut, Color(0xFFFF9A9A))
            }
            PillButton("＋ Add Money", onAddMoney, modifier = Modifier.padding(top = 12.dp))
        }

        // ── search ──
        SearchField(search, "Search transactions…", { search = it })

        // ── filters — type, then date range ──
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A chip is lit when filter equals its key; tapping only changes the client-side
            // filter and starts no fetch.
            WChip("All", filter == "all", brand) { filter = "all" }
            WChip("Money In", filter == "credit", WGreen) { filter = "credit" }
            WChip("PG Recharges", filter == "pg", WPg) { filter = "pg" }
            WChip("Refunds", filter == "refund", Color(0xFFF59E0B)) { filter = "refund" }
            WChip("Cashback", filter == "cashback", Color(0xFF7C3AED)) { filter = "cashback" }
            WChip("Debits", filter == "debit", WRed) { filter = "debit" }
        }
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Clearing both bounds refetches the undated page of 50 rows.
            WChip("Full history", range == "all", brand, compact = true) {
                range = "all"; from = null; to = null
            }
            WChip("Today", range == "today", Color(0xFF0284C7), compact = true) {
                // The same day on both ends asks for a single-day window.
                range = "today"; from = dayStr(0); to = dayStr(0)
            }
            WChip("Yesterday", range == "yesterday", Color(0xFF0284C7), compact = true) {
                // Offset 1 is the day before today, again used as both bounds.
                range = "yesterday"; from = dayStr(1); to = dayStr(1)
            }
            WChip("Last 30 days", range == "30d", Color(0xFF7C3AED), compact = true) {
                // Offsets 29 to 0 take in 30 calendar days, both ends included.
                range = "30d"; from = dayStr(29); to = dayStr(0)
            }
            // Only opens the dialog; range and the bounds stay unchanged until Apply is pressed
            // with a start date.
            WChip("Custom range ▾", range == "custom", Color(0xFF0284C7), compact = true) {
                showPicker = true
            }
        }

        // ── transaction list — grouped by day ──
        if (!loading && filtered.isEmpty()) {
            // Checks failure first, then a fetch that returned nothing, and only then rows hidden
            // by search or the type chip.
            EmptyState(
                if (failed) "Could not load transactions. Check your connection and try again."
                else if (rows.isEmpty()) "No transactions yet" else "No matching transactions"
            )
        } else if (filtered.isNotEmpty()) {
            // Each group gets an uppercased header and its own card, in the order the labels first
            // appear in the filtered list.
            groups.forEach { (label, items) ->
                Text(
                    label.uppercase(), color = WFaint, fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.6.sp, modifier = Modifier.padding(start = 6.dp, top = 8.dp, bottom = 4.dp)
                )
                GCard {
                    items.forEachIndexed { i, l ->
                        LedgerRow(l)
                        // Draws a hairline only between rows, never after the last one, inset from
                        // the left edge.
                        if (i < items.size - 1) Box(Modifier.padding(start = 68.dp).fillMaxWidth().height(1.dp).background(GHair))
                    }
                }
            }
            // 50 is the page size of an undated fetch and 100 of a dated one, so a list of exactly
            // that many rows may be cut short and older entries may exist.
            val page = if (from == null && to == null) 50 else 100
            // Compares the unfiltered row count, so the notice can show even while search narrows
            // the visible list. An undated fetch returning 50 rows adds the hint about date
            // ranges; a dated one returning 100 shows the short form.
            if (rows.size == page) {
                Text(
                    "Showing the $page most recent in this view" + if (page == 50) " — apply a date " +
                        "range above for a longer window." else ".", color = WFaint, fontSize = 10.sp,
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                )
            }
        }
      }
    }

    // ── date-range picker ──
    if (showPicker) {
        // Remembered only while the dialog is in composition, so reopening it starts with no
        // selection.
        val state = rememberDateRangePickerState()
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val start = state.selectedStartDateMillis; val end = state.selectedEndDateMillis
                    if (start != null) {
                        // A start with no end becomes a one-day range. With no start at all, Apply
                        // just closes the dialog and leaves the current range.
                        range = "custom"; from = fmtMillis(start); to = fmtMillis(end ?: start)
                    }
                    showPicker = false
                }) { Text("Apply") }
            },
            dismissButton = { TextButton(onClick = { showPicker = false }) { Text("Cancel") } },
        ) {
            // Fixed height keeps the range picker's month list usable inside the dialog.
            DateRangePicker(state = state, modifier = Modifier.height(480.dp), title = null)
        }
    }
}

// ── hero mini-stat ──
@Composable
private fun HeroStat(modifier: Modifier, icon: ImageVector, label: String, value: Double, color: Color) {
    // A translucent white pill on the dark hero, with a faint border cut to the same 12dp corners
    // as the clip.
    Row(
        modifier = modifier.clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = color, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        Column {
            Text(label, color = Color.White.copy(alpha = 0.62f), fontSize = 10.5.sp)
            // maxLines = 1 keeps large sums from wrapping inside the half-width pill.
            Text("₹" + "%,.2f".format(value), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black, maxLines = 1)
        }
    }
}

// ── filter chip ──
@Composable
internal fun WChip(label: String, active: Boolean, color: Color, compact: Boolean = false, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a 50 percent corner, giving a pill. Active chips fill with their
    // colour and use white text; inactive ones are white with a grey outline.
    Box(
        modifier = Modifier.clip(RoundedCornerShape(50))
            .background(if (active) color else Color.White)
            .border(1.5.dp, if (active) color else Color(0xFFE2E8F0), RoundedCornerShape(50))
            .clickable { onClick() }
            .padding(horizontal = if (compact) 13.dp else 15.dp, vertical = if (compact) 6.dp else 8.dp)
    ) {
        // Compact chips, used for the date row, get smaller text and less padding than the type
        // chips.
        Text(label, color = if (active) Color.White else WMuted,
            fontSize = if (compact) 11.5.sp else 12.sp, fontWeight = FontWeight.Bold)
    }
}

// ── row icon and tint by ledger kind ──
private fun kindStyle(l: Ledger): Pair<ImageVector, Color> = when (l.kind) {
    "refund" -> Icons.Default.Replay to Color(0xFFD97706)
    "recharge" -> (if (l.via == "pg") Icons.Default.PhonelinkRing else Icons.Default.Smartphone) to
        (if (l.via == "pg") WPg else Color(0xFF2563EB))
    "pg_payment" -> Icons.Default.QrCode2 to WPg
    "fee" -> Icons.Default.ReceiptLong to WRed
    "cashback" -> Icons.Default.Redeem to WGreen
    "add_money" -> Icons.Default.AddCard to WGreen
    else -> (if (l.type == "credit") Icons.Default.SouthWest else Icons.Default.NorthEast) to
        (if (l.type == "credit") WGreen else WRed)
}

/**
 * Sign, amount colour and the title fallback depend only on type, while icon and tint come from
 * kindStyle by kind. Any type other than "credit" is shown as an outgoing "−" amount.
 */
@Composable
internal fun LedgerRow(l: Ledger) {
    val credit = l.type == "credit"
    val (icon, c) = kindStyle(l)
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(c.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, tint = c, modifier = Modifier.size(20.dp)) }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without a title the row reads Credit or Debit, depending on type alone.
                Text(l.title ?: (if (credit) "Credit" else "Debit"), color = WInk, fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
                if (l.via == "pg") {   // PG badge
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "PG", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Black,
                        modifier = Modifier.clip(RoundedCornerShape(5.dp)).background(WPg)
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    )
                }
            }
            // An em dash holds the line when there is no description, so every row keeps the same
            // height.
            Text(l.description ?: "—", color = WMuted, fontSize = 11.5.sp, maxLines = 2)
            // Time of day, followed by the reference only when it is neither null nor blank.
            Text(
                wTime(l.date) + (if (!l.reference.isNullOrBlank()) " · ${l.reference}" else ""),
                color = WFaint, fontSize = 10.sp, maxLines = 1,
            )
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // Uses the Unicode minus sign, which matches the width of the plus sign.
            Text(
                (if (credit) "+" else "−") + " ₹" + "%,.2f".format(l.amount),
                color = if (credit) WGreen else WInk, fontSize = 14.sp, fontWeight = FontWeight.Black,
            )
            // Shows the row's own balance field, formatted like the amounts above it.
            Text("Bal ₹" + "%,.2f".format(l.balance), color = WFaint, fontSize = 10.sp)
        }
    }
}

// ─── formatting helpers ────────────────────
private fun dayLabel(iso: String?): String {
    // Takes the first ten characters of the timestamp as the day key, and any row with a null date
    // is grouped under Earlier.
    val day = iso?.take(10) ?: return "Earlier"
    // Today and Yesterday only match if dayStr returns the same ten-character form as this key.
    if (day == dayStr(0)) return "Today"
    if (day == dayStr(1)) return "Yesterday"
    // Reformats the day with US month abbreviations; if parsing throws, the raw ten characters
    // become the label.
    return try {
        val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day)!!
        SimpleDateFormat("d MMM yyyy", Locale.US).format(parsed)
    } catch (_: Throwable) { day }
}

/**
 * Returns the text after "T" cut to five characters, so "…T14:05:33Z" gives "14:05". A null date
 * or one without a "T" gives an empty string.
 */
private fun wTime(iso: String?): String {
    return iso?.split("T")?.getOrNull(1)?.take(5) ?: ""
}
