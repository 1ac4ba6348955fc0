/*
 * Renders the list of biller search hits, each pairing a category with one of its billers. The
 * public entry point reads the current response and passes it with the hit list into a private
 * composable. That composable draws a status message, then one tappable row per hit, in hit-list
 * order. A tap clears the search text and hands the category and biller to openBiller, along with
 * every piece of form state the caller owns.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.BbpsBillersResponse
import com.business.goter.data.BbpsCategory
import com.business.goter.data.Biller
import com.business.goter.data.LpgDealer

import kotlin.Pair

/**
 * The list changes only searchQ when a row is tapped; openBiller decides what the tap does, so the
 * list itself touches no form state.
 */
@Composable
private fun BillerList(
    hits: List<Pair<BbpsCategory, Biller>>,
    data: BbpsBillersResponse?,
    muted: Color,
    ink: Color,
    searchQ: MutableState<String>,
    openBiller: (BbpsCategory, Biller) -> Unit
) {
    Column(Modifier.padding(vertical = 6.dp)) {
        // A null response counts as still loading. The not-found message shows only once a
        // response exists, so the two messages never appear together.
        if (data == null) {
            Text("Loading billers…", color = muted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
        } else if (hits.isEmpty()) {
            Text("Koi biller nahi mila", color = muted, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
        }
        hits.forEachIndexed { idx, (cat, b) ->
            Row(
                Modifier.fillMaxWidth().clickable {
                    // The query is cleared before openBiller runs, so the search box is empty when
                    // the chosen biller's form opens.
                    searchQ.value = ""
                    openBiller(cat, b)
                }.padding(horizontal = 16.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OperatorLogo(b.code, b.name, 36.dp)
                Spacer(Modifier.width(12.dp))
                // Weight 1f gives this column all width left after the logo, spacer and chevron,
                // which keeps the chevron at the right edge.
                Column(Modifier.weight(1f)) {
                    // A missing name or label renders as an empty line rather than failing.
                    Text(b.name ?: "", color = ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
                    Text(cat.label ?: "", color = muted, fontSize = 11.5.sp)
                }
                Icon(Icons.Default.ChevronRight, null, tint = Color(0xFFCBD5E1))
            }
            // Dividers go between rows only: with 3 hits, indices 0 and 1 get one and index 2
            // (lastIndex) does not. The 64 dp inset equals 16 row padding + 36 logo + 12 spacer,
            // so each line starts under the text column.
            if (idx < hits.lastIndex) HorizontalDivider(Modifier.padding(start = 64.dp), color = GHair)
        }
    }
}

/** Search hits across the categories; a tap opens the hit's category form with its biller chosen. */
@Composable
internal fun billerResults(
    muted: Color, hits: List<Pair<BbpsCategory, Biller>>, data: MutableState<BbpsBillersResponse?>, searchQ: MutableState<String>,
    biller: MutableState<Biller?>, number: MutableState<String>, extra: MutableState<String>, amount: MutableState<String>,
    fetched: MutableState<Boolean>, amountLocked: MutableState<Boolean>, billRows: MutableState<List<List<String>>>,
    fetchErr: MutableState<String?>, lpgState: MutableState<String>, lpgDistrict: MutableState<String>,
    lpgDealerName: MutableState<String>, lpgDistricts: MutableState<List<String>>, lpgDealers: MutableState<List<LpgDealer>>,
    cat: MutableState<BbpsCategory?>, step: MutableState<Step>, ink: Color
) = BillerList(hits, data.value, muted, ink, searchQ) { c, b ->
    openBiller(biller, number, extra, amount, fetched, amountLocked, billRows, fetchErr, lpgState, lpgDistrict,
        lpgDealerName, lpgDistricts, lpgDealers, cat, step, c, b)
}
