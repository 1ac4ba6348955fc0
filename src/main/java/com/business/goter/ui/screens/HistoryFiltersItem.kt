/*
 * Renders a search field and two horizontally scrolling chip rows that write straight into the
 * caller's hoisted MutableState values, so the caller sees the new query, filter, range and bound
 * strings on its next recomposition. Status chips set filter to one of four lowercase keys. Date
 * chips set range and, except Custom, fill fromStr and toStr through dayStr. Custom only raises
 * showPicker, and a summary line appears once range is "custom" and a start value is present.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Search box plus status and date-range filter chips at the top of the history list.
@Composable
internal fun LazyItemScope.HistoryFiltersItem(
    query: MutableState<String>,
    primary: Color,
    filter: MutableState<String>,
    range: MutableState<String>,
    fromStr: MutableState<String?>,
    toStr: MutableState<String?>,
    showPicker: MutableState<Boolean>
) {
    Column(Modifier.padding(start = 14.dp, top = 6.dp, end = 14.dp, bottom = 4.dp)) {
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, DLine)
        ) {
            // Every keystroke is written into query at once, with no separate submit step.
            TextField(
                value = query.value,
                onValueChange = { query.value = it }
            )
        }
        Spacer(Modifier.height(10.dp))
        // A chip is selected when filter equals its key, so at most one lights at a time, and a
        // filter value outside these four keys leaves none selected.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            HistChip("All", filter.value == "all", primary) { filter.value = "all" }
            HistChip("Success", filter.value == "success", primary) { filter.value = "success" }
            HistChip("Pending", filter.value == "pending", primary) { filter.value = "pending" }
            HistChip("Failed", filter.value == "failed", primary) { filter.value = "failed" }
        }
        Spacer(Modifier.height(8.dp))
        // This row has its own rememberScrollState, so it scrolls independently of the status row.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Any date sets both bounds to null, which also keeps the range line below hidden.
            HistChip("Any date", range.value == "all", primary) {
                range.value = "all"
                fromStr.value = null
                toStr.value = null
            }
            HistChip("Today", range.value == "today", primary) {
                range.value = "today"
                fromStr.value = dayStr(0)
                toStr.value = dayStr(0)
            }
            // The bounds use dayStr arguments 6 down to 0, seven values in all, matching the
            // label; 30D uses 29 down to 0 the same way.
            HistChip("7D", range.value == "7d", primary) {
                range.value = "7d"
                fromStr.value = dayStr(6)
                toStr.value = dayStr(0)
            }
            HistChip("30D", range.value == "30d", primary) {
                range.value = "30d"
                fromStr.value = dayStr(29)
                toStr.value = dayStr(0)
            }
            // Custom leaves range, fromStr and toStr unchanged, so its chip is highlighted only
            // once range already holds "custom".
            HistChip("Custom", range.value == "custom", primary) { showPicker.value = true }
        }
        // A null end falls back to the start, so a start of X with no end shows "X → X".
        if (range.value == "custom" && fromStr.value != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Range: ${fromStr.value} \u2192 ${toStr.value ?: fromStr.value}",
                color = Muted,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
