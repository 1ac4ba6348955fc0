/*
 * Shows a biller picker for the chosen BBPS category: a heading built from the category label, a
 * search field tied to billerQuery, and either a "No biller found" note or a scrolling list of the
 * billers passed in. Every piece of form state is a MutableState owned by the caller, so writes
 * made here and in the rows reach the surrounding screen directly. Row drawing is handed to
 * BbpsScreenItemContent, which gets the same states. BillerSelected is a plain () -> Unit action
 * that stores one biller and resets every field that depended on the previous one.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.BbpsCategory
import com.business.goter.data.Biller
import com.business.goter.data.LpgDealer

/**
 * Keeps no state of its own. The list shown is always the `filtered` passed in, so typing updates
 * billerQuery but does not re-filter the list here.
 */
internal class BbpsBillerSheetContent(
    private val ink: Color, private val primary: Color, private val filtered: List<Biller>,
    private val muted: Color, private val cat: MutableState<BbpsCategory?>, private val billerQuery: MutableState<String>,
    private val biller: MutableState<Biller?>, private val billerOpen: MutableState<Boolean>, private val number: MutableState<String>,     private val extra: MutableState<String>, private val lpgState: MutableState<String>,
    private val lpgDistrict: MutableState<String>, private val lpgDealerName: MutableState<String>, private val lpgDistricts: MutableState<List<String>>,     private val lpgDealers: MutableState<List<LpgDealer>>, private val fetched: MutableState<Boolean>,
    private val amount: MutableState<String>, private val billRows: MutableState<List<List<String>>>, private val fetchErr: MutableState<String?>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp)) {
            // With no category, `cat.value?.label` is null and orEmpty gives "", so the heading
            // reads "Select  biller" with two spaces; a label of "Electricity" gives "Select
            // electricity biller".
            Text("Select ${cat.value?.label?.lowercase().orEmpty()} biller",
                color = ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // A controlled field: it shows billerQuery and writes each edit back, so the text
            // survives recomposition and the caller can clear it.
            OutlinedTextField(billerQuery.value, { billerQuery.value = it }, Modifier.fillMaxWidth(),
                placeholder = { Text("Search") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp), colors = bbpsFieldColors(primary))
            Spacer(Modifier.height(6.dp))
            if (filtered.isEmpty()) Text("No biller found", Modifier.padding(vertical = 18.dp),
                color = muted, fontSize = 13.sp)
            else LazyColumn(Modifier.fillMaxWidth().heightIn(max = 460.dp)) {
                // Each row shows the biller's logo and a "Fetch" badge where the bill is fetched.
                val row = BbpsScreenItemContent(filtered, biller, billerOpen, billerQuery, number, extra, lpgState, lpgDistrict,
                    lpgDealerName, lpgDistricts, lpgDealers, fetched, amount, billRows, fetchErr, ink)
                // Rows have no key (null), so the list tracks them by position; the content type
                // comes from BbpsItemsContentTypeFunction, and each row is drawn by calling `row`
                // with the item scope and the index.
                items(filtered.size, null, BbpsItemsContentTypeFunction(BbpsItemsNullContentType, filtered)) { row(this, it) }
                // Adds space below the last biller so it is not flush with the sheet's bottom
                // edge.
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }
}

// Picking a biller closes the sheet and clears everything entered for the previous one.
internal class BillerSelected(
    private val b: Biller, private val biller: MutableState<Biller?>, private val billerOpen: MutableState<Boolean>,
    private val billerQuery: MutableState<String>, private val number: MutableState<String>, private val extra: MutableState<String>,
    private val lpgState: MutableState<String>, private val lpgDistrict: MutableState<String>, private val lpgDealerName: MutableState<String>,
    private val lpgDistricts: MutableState<List<String>>, private val lpgDealers: MutableState<List<LpgDealer>>,
    private val fetched: MutableState<Boolean>, private val amount: MutableState<String>,
    private val billRows: MutableState<List<List<String>>>, private val fetchErr: MutableState<String?>
) : () -> Unit {
    /**
     * The old fetch result, amount and LPG choices are wiped along with the number, so nothing
     * from the previous biller is shown or sent with the new one. Clearing billerQuery means the
     * next time the sheet opens, it starts with an empty search.
     */
    override fun invoke() {
        biller.value = b; billerOpen.value = false; billerQuery.value = ""
        number.value = ""; extra.value = ""; lpgState.value = ""; lpgDistrict.value = ""
        lpgDealerName.value = ""; lpgDistricts.value = emptyList(); lpgDealers.value = emptyList()
        fetched.value = false; amount.value = ""; billRows.value = emptyList(); fetchErr.value = null
    }
}
