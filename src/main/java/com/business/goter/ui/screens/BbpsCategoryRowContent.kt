/*
 * Lays out the given category keys as a grid of equal-width tiles, each showing an icon badge and
 * a label, and routes a tap on a tile to one of two paths. The "playcode" key goes to the onOpen
 * callback, and every other key is resolved to a BbpsCategory and handed to openBiller together
 * with all the screen state holders this class carries. Labels come from the BBPS_CATEGORIES
 * pairs, and the key itself is shown when no pair matches.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.BbpsBillersResponse
import com.business.goter.data.BbpsCategory
import com.business.goter.data.Biller
import com.business.goter.data.LpgDealer

// Grid of category tiles, four per row; tapping a tile opens its biller flow.
internal class BbpsCategoryRowContent(
    private val keys: List<String>,
    private val onOpen: (String) -> Unit,
    private val dataState: MutableState<BbpsBillersResponse?>,
    private val billerState: MutableState<Biller?>,
    private val numberState: MutableState<String>,
    private val extraState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val fetchedState: MutableState<Boolean>,
    private val amountLockedState: MutableState<Boolean>,
    private val billRowsState: MutableState<List<List<String>>>,
    private val fetchErrState: MutableState<String?>,
    private val lpgState: MutableState<String>,
    private val lpgDistrictState: MutableState<String>,
    private val lpgDealerNameState: MutableState<String>,
    private val lpgDistrictsState: MutableState<List<String>>,
    private val lpgDealersState: MutableState<List<LpgDealer>>,
    private val catState: MutableState<BbpsCategory?>,
    private val stepState: MutableState<Step>
) {
    /**
     * Because invoke is a composable operator, an instance is rendered by calling it like a
     * function from composable code, e.g. BbpsCategoryRowContent(...)().
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // chunked(4) splits the keys into rows: 10 keys give rows of 4, 4 and 2, and the last
            // row gets two padding spacers so its tiles keep the same width as the full rows. An
            // empty key list draws no rows.
            keys.chunked(4).forEach { rowKeys ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each cell takes weight 1f, so the four slots in a row share the width
                    // equally whether they hold tiles or padding spacers.
                    rowKeys.forEach { catKey ->
                        val catName = BBPS_CATEGORIES.firstOrNull { it.first == catKey }?.second ?: catKey
                        // The icon and color returned by catStyle are destructured here and used
                        // only by the badge below.
                        val (icon, color) = catStyle(catKey)
                        // The click lambda is remembered per key, callback and label so it is not
                        // rebuilt on every recomposition. dataState.value is read inside the
                        // lambda, so a tap uses whatever billers are loaded at that moment.
                        val openCategory = remember(catKey, onOpen, catName) {
                            {
                                // This key skips the biller lookup and openBiller entirely and
                                // sends the fixed "googleplay" value to the caller's callback
                                // instead.
                                if (catKey == "playcode") {
                                    onOpen("googleplay")
                                } else {
                                    // Fall back to an empty category when the loaded billers don't contain this key
                                    val cat = dataState.value?.categories?.firstOrNull { it.key == catKey }
                                        ?: BbpsCategory(catKey, catName, emptyList())
                                    // All of the class's state holders are passed through along
                                    // with the resolved category, and the final argument is always
                                    // null from this grid.
                                    openBiller(
                                        billerState, numberState, extraState, amountState, fetchedState,
                                        amountLockedState, billRowsState, fetchErrState,
                                        lpgState, lpgDistrictState, lpgDealerNameState,
                                        lpgDistrictsState, lpgDealersState, catState, stepState,
                                        cat, null
                                    )
                                }
                            }
                        }
                        // The whole cell is tappable; the clip bounds the ripple.
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(12.dp))
                                .clickable(onClick = openCategory)
                                .padding(vertical = 8.dp)
                        ) {
                            // The 48dp badge uses the category color at 12% alpha as its
                            // background behind a 25dp icon tinted in the full color. The icon has
                            // no content description, so the label text below carries its meaning.
                            Box(
                                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(15.dp))
                                    .background(color.copy(0.12f)),
                                contentAlignment = Alignment.Center
                            ) { Icon(icon, null, Modifier.size(25.dp), tint = color) }
                            Spacer(Modifier.height(7.dp))
                            // maxLines = 1 keeps every label to a single line, so long category
                            // names are cut off instead of wrapping and making one tile taller
                            // than its neighbours.
                            Text(catName, color = Color(0xFF334155), fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        }
                    }
                    // Last row partial: fill the remaining columns
                    repeat(4 - rowKeys.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
