/*
 * Builds the notifications list on the client from two API calls, recharge history and the wallet
 * ledger, and turns each record into a Notif row inside one LaunchedEffect. The effect fills a
 * local list and sorts it before publishing items, failed and loading, so the screen goes from the
 * spinner straight to its final state. Rendering picks among a spinner, an error text, EmptyState
 * and a LazyColumn of NotifRow, which formats each timestamp with fmtTime.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.runtime.Composable

import com.business.goter.ui.AppViewModel

/**
 * Notifications. On open it clears the unread badge; the list is derived from the user's own data
 * (recent recharges + wallet credits/debits), newest-first.
 */
@Composable
fun NotificationsScreen(vm: AppViewModel, onBack: () -> Unit) {
    var items by remember { mutableStateOf<List<Notif>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Set only when both sources fail, so one failure still shows the other source's rows.
    var failed by remember { mutableStateOf(false) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and not on
    // recomposition. History and ledger are requested one after the other.
    LaunchedEffect(Unit) {
        val out = mutableListOf<Notif>()
        var fails = 0
        // Recent recharges
        try {
            val txns = com.business.goter.data.ApiClient.service.history().data
            // Called with the count of fetched transactions. It is skipped when history() throws,
            // because the exception leaves the try block first.
            vm.markNotifSeen(txns.size)
            for (t in txns) {
                val amt = "₹%.0f".format(t.amount)
                // This is the part of the price not paid online, clamped at zero when paid_online
                // exceeds amount. With amount 199 and paid_online 50 it is 149, shown as -₹149
                // with "Wallet + online". With paid_online 199 it is 0, so the row shows an
                // unsigned ₹199 with "Paid online".
                val walletPart = maxOf(t.amount - t.paid_online, 0.0)
                val signed = when {
                    t.paid_online <= 0.0 -> "-$amt"
                    walletPart < 0.01 -> amt
                    else -> "-₹%.0f".format(walletPart)
                }
                // Joins whichever of operator and number are present. When both are null, the
                // empty join becomes "Recharge".
                val who = listOfNotNull(t.operator, t.number).joinToString(" · ").ifBlank { "Recharge" }
                val body = when {
                    t.paid_online <= 0.0 -> who
                    walletPart < 0.01 -> "$who · Paid online"
                    else -> "$who · Wallet + online"
                }
                val date = t.date
                // Status is matched case-insensitively, and a null or unknown status falls to the
                // pending branch. Refunds show the full amount with a plus sign, and failures show
                // no amount.
                when (t.status?.uppercase()) {
                    "SUCCESS" -> out += Notif(Icons.Default.CheckCircle, Color(0xFF16A34A),
                        "Recharge successful", body, date, signed)
                    "REFUNDED" -> out += Notif(Icons.Default.Undo, Color(0xFFEA580C),
                        "Amount refunded", body, date, "+$amt")
                    "FAILED" -> out += Notif(Icons.Default.Cancel, Color(0xFFDC2626),
                        "Recharge failed", body, date, null)
                    else -> out += Notif(Icons.Default.Schedule, Color(0xFFD97706),
                        "Recharge pending", body, date, signed)
                }
            }
        } catch (_: Exception) {
            // A history fetch failure still leaves wallet notifications visible.
            fails++
        }
        // Wallet credits / debits
        try {
            for (entry in com.business.goter.data.ApiClient.service.ledger().data) {
                // Any type other than a case-insensitive "credit" is treated as a debit.
                val isCredit = entry.type.equals("credit", true)
                out += Notif(if (isCredit) Icons.Default.AddCircle else Icons.Default.RemoveCircle,
                    if (isCredit) Color(0xFF16A34A) else Faint,
                    if (isCredit) "Wallet credited" else "Wallet debited",
                    entry.description ?: entry.reference ?: "Wallet",
                    entry.date, (if (isCredit) "+" else "-") + "₹%.0f".format(entry.amount))
            }
        } catch (_: Exception) { fails++ }
        // Sorts by the raw date string, so the order is lexical. That matches time order for ISO
        // timestamps sharing one offset, and rows with a null date come last.
        items = out.sortedByDescending { it.date }
        // Both catch blocks must fire for this to be true. The count reaches at most 2.
        failed = fails == 2
        loading = false
    }

    BrandScaffold("Notifications", onBack = onBack) { pad ->
        Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            when {
                loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                failed -> Text("Could not load notifications. Check your connection and try again.",
                    Modifier.align(Alignment.Center).padding(32.dp), color = Color(0xFF8A94A6))
                // Reached when at least one fetch succeeded but no rows were produced.
                items.isEmpty() -> EmptyState()
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are drawn by index over the state list, and the trailing spacer adds
                    // 16dp below the last row.
                    items(items.size) { i -> NotifRow(items[i]) }
                    item { Spacer(Modifier.height(16.dp)) }
                }
            }
        }
    }
}

/**
 * Holds one rendered row. A null date hides the time line, and a null amount hides the right-hand
 * figure.
 */
private data class Notif(
    val icon: ImageVector,
    val tint: Color,
    val title: String,
    val body: String,
    val date: String?,
    val amount: String?,
)

@Composable
private fun NotifRow(n: Notif) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The icon sits on a circle filled with its own tint at 12% alpha.
        Box(Modifier.size(42.dp).clip(CircleShape).background(n.tint.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center) { Icon(n.icon, null, Modifier.size(22.dp), tint = n.tint) }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(n.title, color = Color(0xFF141A2E), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
            Text(n.body, color = Faint, fontSize = 11.5.sp, maxLines = 1)
            n.date?.let { Text(fmtTime(it), color = Faint, fontSize = 10.5.sp) }
        }
        n.amount?.let {
            // Only amounts prefixed with "+" (credits and refunds) turn green; all others use the
            // title colour.
            Text(it, color = if (it.startsWith("+")) Color(0xFF16A34A) else Color(0xFF141A2E),
                fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
    HorizontalDivider(color = Color(0x11000000))
}

@Composable
private fun EmptyState() {
    Column(Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFEEF0F4)), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.NotificationsNone, null, Modifier.size(38.dp), tint = Color(0xFF9AA4B2))
        }
        Spacer(Modifier.height(14.dp))
        Text("You're all caught up", color = Color(0xFF141A2E), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text("Your recharge and wallet updates will appear here", color = Color(0xFF8A94A6), fontSize = 12.sp)
    }
}

/**
 * Drops fractional seconds, then parses with an offset-aware pattern (XXX accepts Z or ±hh:mm) and
 * reformats the result as "dd MMM, hh:mm a". Any failure, such as a timestamp without an offset,
 * falls back to the first 16 characters with T replaced by a space, giving the shape "yyyy-MM-dd
 * HH:mm".
 */
private fun fmtTime(iso: String): String = try {
    java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US)
        .parse(iso.replace(Regex("\\.\\d+"), ""))
        ?.let { java.text.SimpleDateFormat("dd MMM, hh:mm a", java.util.Locale.ENGLISH).format(it) } ?: error("bad date")
} catch (_: Throwable) { iso.take(16).replace("T", " ") }
