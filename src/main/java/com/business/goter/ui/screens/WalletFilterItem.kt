/*
 * Renders the wallet list's filter header and writes every user choice straight into MutableState
 * holders owned by the caller, so anything reading those holders recomposes when they change. The
 * search field mirrors query, the first chip row sets filter to one of six string keys, and the
 * second row sets range together with the fromStr and toStr bounds taken from dayStr. No code here
 * sets range to "custom"; the Custom chip only raises showPicker, so that value must come from
 * whoever handles the picker.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Search field, type filter chips and date range chips shown at the top of the wallet list.
@Composable
internal fun LazyItemScope.WalletFilterItem(
    primary: Color,
    query: MutableState<String>,
    filter: MutableState<String>,
    range: MutableState<String>,
    fromStr: MutableState<String?>,
    toStr: MutableState<String?>,
    showPicker: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The field is fully controlled: it shows query.value and writes each edit back, so
        // clearing or changing query from outside updates the text.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Search transactions") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedBorderColor = primary,
                unfocusedBorderColor = DLine
            )
        )
        Spacer(Modifier.height(10.dp))
        // Each chip row scrolls horizontally with its own remembered scroll state, so chips past
        // the screen edge stay reachable and each row keeps its offset across recompositions.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip is selected only when filter.value equals its key exactly, so a value outside
            // these six keys leaves no chip highlighted.
            WChip("All", filter.value == "all", primary) { filter.value = "all" }
            WChip("Credit", filter.value == "credit", primary) { filter.value = "credit" }
            WChip("Debit", filter.value == "debit", primary) { filter.value = "debit" }
            WChip("PG recharge", filter.value == "pg", primary) { filter.value = "pg" }
            WChip("Refunds", filter.value == "refund", primary) { filter.value = "refund" }
            WChip("Cashback", filter.value == "cashback", primary) { filter.value = "cashback" }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Clearing both bounds to null also hides the custom range line below, since that line
            // needs a non-null fromStr.
            WChip("Any date", range.value == "all", primary, true) {
                range.value = "all"
                fromStr.value = null
                toStr.value = null
            }
            WChip("Today", range.value == "today", primary, true) {
                range.value = "today"
                fromStr.value = dayStr(0)
                toStr.value = dayStr(0)
            }
            // The offsets 6 and 0 span seven day offsets (0 through 6), matching the 7D label,
            // just as 29 and 0 span thirty for 30D.
            WChip("7D", range.value == "7d", primary, true) {
                range.value = "7d"
                fromStr.value = dayStr(6)
                toStr.value = dayStr(0)
            }
            WChip("30D", range.value == "30d", primary, true) {
                range.value = "30d"
                fromStr.value = dayStr(29)
                toStr.value = dayStr(0)
            }
            // This chip changes neither range nor the bounds, so it appears selected only after
            // something else sets range to "custom".
            WChip("Custom", range.value == "custom", primary, true) { showPicker.value = true }
        }
        // Both conditions are needed: a custom range with a null fromStr shows nothing rather than
        // the text "null".
        if (range.value == "custom" && fromStr.value != null) {
            Spacer(Modifier.height(6.dp))
            // When toStr is null the start date is shown as both ends, so a one-day custom range
            // still reads as a complete range.
            Text(
                text = "Range: " + fromStr.value + " \u2192 " + (toStr.value ?: fromStr.value),
                color = WMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
