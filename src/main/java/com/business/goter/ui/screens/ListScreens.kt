/*
 * Shows a cashback screen that loads earnings and a rate chart from ApiClient.service on first
 * composition and switches between a rate view and a history view with a segmented control.
 * EarningsScreen keeps all screen state in remembered variables. Each LaunchedEffect writes its
 * results into that state, which redraws the screen. Seg, RateCard, RowLine and Empty only draw
 * what they are given, and Seg passes taps back through onSelect so the caller owns the selected
 * index.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.ApiClient
import com.business.goter.data.CommRate
import com.business.goter.data.CommissionChartResponse
import com.business.goter.data.Earning

/** Cashback screen: total earned, the cashback rate chart and the earnings history. */
@Composable
fun EarningsScreen(onBack: () -> Unit) {
    // rows and total start as empty and zero so the screen draws at once. A failed earnings call
    // leaves them unchanged, so the history shows the empty message and the total shows ₹0.00.
    var rows by remember { mutableStateOf<List<Earning>>(emptyList()) }
    var total by remember { mutableStateOf(0.0) }
    var chart by remember { mutableStateOf<CommissionChartResponse?>(null) }
    // Starts true and is cleared only after the chart call returns or fails, so the spinner
    // appears only until that first response.
    var loadingChart by remember { mutableStateOf(true) }
    var view by remember { mutableStateOf(0) } // 0 = Cashback rates, 1 = History
    // Both effects are keyed on Unit, so each runs once when the screen enters composition, in its
    // own coroutine. A slow chart call does not hold back the history, and the reverse is also
    // true.
    LaunchedEffect(Unit) { try { val r = ApiClient.service.earnings(); rows = r.data; total = r.total } catch (e: Exception) { } }
    // Any exception sets chart to null. The rate view treats null the same as empty lists.
    LaunchedEffect(Unit) { chart = try { ApiClient.service.commissionChart() } catch (e: Exception) { null }; loadingChart = false }
    val accent = MaterialTheme.colorScheme.primary
    BrandScaffold("Cashback", onBack) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(PageBackground)) {
            Surface(Modifier.fillMaxWidth().padding(12.dp), shape = MaterialTheme.shapes.medium, color = accent) {
                Column(Modifier.padding(16.dp)) {
                    // For example, a total of 12.5 is shown as ₹12.50.
                    Text("₹" + "%.2f".format(total), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
                }
            }
            Seg(listOf("Cashback rates", "History"), view, Modifier.padding(horizontal = 12.dp), onSelect = { view = it })
            Spacer(Modifier.height(8.dp))
            // Only 1 selects the history. Any other value of view shows the rate chart.
            if (view == 1) {
                LazyColumn(Modifier.fillMaxSize().background(Color.White)) {
                    // The Empty item appears only when rows is empty. In that case items(rows)
                    // adds nothing, so the two never show together.
                    if (rows.isEmpty()) item { Empty() }
                    items(rows) { e -> RowLine(e.title, e.date, Faint, "₹%.2f".format(e.amount), e.status) }
                }
            } else {
                val mobile = chart?.mobile ?: emptyList()
                // Bill-payment groups with no rates are dropped here, so no card is drawn with
                // only a title.
                val bbps = (chart?.bbps ?: emptyList()).filter { it.items.isNotEmpty() }
                val dth = chart?.dth ?: emptyList()
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
                    item { Text("Cashback on every recharge", fontSize = 12.sp, color = Faint, modifier = Modifier.padding(bottom = 8.dp)) }
                    // The spinner shows while loading. After loading, Empty appears only when all
                    // three lists are empty, counting bill-payment groups after the filter above.
                    if (loadingChart) { item { Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } } } else if (mobile.isEmpty() && bbps.isEmpty() && dth.isEmpty()) item { Empty() }
                    if (mobile.isNotEmpty()) item { RateCard("Mobile", mobile) }
                    if (dth.isNotEmpty()) item { RateCard("DTH", dth) }
                    // Each remaining bill-payment group gets its own card, titled with its name,
                    // in the order the response gives.
                    bbps.forEach { item { RateCard(it.name, it.items) } }
                }
            }
        }
    }
}

/** Shared card for one block of commission rates. */
@Composable
internal fun RateCard(title: String, items: List<CommRate>) {
    Surface(Modifier.fillMaxWidth().padding(bottom = 10.dp), shape = RoundedCornerShape(14.dp), color = Color.White, shadowElevation = 1.dp) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(title, fontSize = 13.5.sp, fontWeight = FontWeight.ExtraBold, color = Ink, modifier = Modifier.padding(bottom = 4.dp))
            // The index is used only to leave out the divider after the last rate.
            items.forEachIndexed { i, r ->
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(r.operator ?: "-", fontSize = 13.sp, color = Color(0xFF334155), modifier = Modifier.weight(1f), maxLines = 1)
                    // Only the exact mode "charge" is drawn in red with a "Fee" prefix. Every
                    // other mode is drawn in green as cashback.
                    val isCharge = r.mode == "charge"
                    // Percent values lose trailing zeros: 2.50 becomes "2.5%" and 2.00 becomes
                    // "2%". Any other type keeps two decimals, so 2.5 becomes "₹2.50".
                    val v = "%.2f".format(r.value).let { s -> if (r.type == "percent") s.trimEnd('0').trimEnd('.') + "%" else "₹$s" }
                    Text(if (isCharge) "Fee $v" else v, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, color = if (isCharge) Color(0xFFDC2626) else Color(0xFF16A34A))
                }
                // Dividers are drawn only between rows, never after the last one.
                if (i < items.lastIndex) HorizontalDivider(color = GHair)
            }
        }
    }
}

@Composable
private fun Seg(options: List<String>, selected: Int, modifier: Modifier = Modifier, small: Boolean = false, onSelect: (Int) -> Unit) {
    val accent = MaterialTheme.colorScheme.primary
    Row(modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color(0xFFE9EDF3)).padding(4.dp)) {
        options.forEachIndexed { i, t ->
            val on = i == selected
            Box(Modifier.weight(1f).clip(RoundedCornerShape(9.dp)).background(if (on) Color.White else Color.Transparent).clickable { onSelect(i) }.padding(vertical = if (small) 8.dp else 10.dp), contentAlignment = Alignment.Center) {
                Text(t, fontSize = if (small) 12.5.sp else 13.5.sp, fontWeight = if (on) FontWeight.Bold else FontWeight.Medium, color = if (on) accent else Faint, maxLines = 1)
            }
        }
    }
}

@Composable
private fun RowLine(label: String, sub: String, subColor: Color, value: String, endNote: String, valueColor: Color = Ink) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 2)
            Text(sub, fontSize = 11.sp, color = subColor)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(value, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = valueColor)
            Text(endNote, fontSize = 11.sp, color = subColor)
        }
    }
    // The divider is emitted after the Row rather than inside it, so it spans the full width
    // without the row padding.
    HorizontalDivider(color = Color(0x11000000))
}

@Composable
internal fun Empty() {
    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
        Text("Nothing here yet", color = Faint)
    }
}
