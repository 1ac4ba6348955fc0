/*
 * Draws one tappable row of the LPG state, district or dealer picker. A tap first clears the
 * pending pick and any fetched bill data. It then stores the row's id for the current step and
 * blanks every choice below it in the state → district → dealer chain. For state and district it
 * starts a request on the given scope that fills the next list. Failed requests are ignored and
 * leave that list empty.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.ApiClient
import com.business.goter.data.LpgDealer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * `items` are (id, label) pairs, and `index` must be within their range. `which` names the step
 * this list serves.
 */
internal class BbpsItemContent(
    private val items: List<Pair<String, String>>, private val which: String, private val scope: CoroutineScope, private val ink: Color,
    private val lpgState: MutableState<String>, private val lpgDistrict: MutableState<String>, private val extra: MutableState<String>,
    private val lpgDealerName: MutableState<String>, private val lpgDistricts: MutableState<List<String>>, private val lpgDealers: MutableState<List<LpgDealer>>,
    private val fetched: MutableState<Boolean>, private val amount: MutableState<String>, private val billRows: MutableState<List<List<String>>>,
    private val fetchErr: MutableState<String?>, private val lpgPick: MutableState<String?>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The id is what gets stored and sent to ApiClient, while the label is only shown, except
        // for the dealer name.
        val (id, label) = items[index]
        Text(label, Modifier.fillMaxWidth().clickable {
            // Store the pick for the current step and drop whatever depended on the earlier choice.
            lpgPick.value = null
            fetched.value = false; amount.value = ""; billRows.value = emptyList(); fetchErr.value = null
            // Only the literals "state" and "district" are matched, and any other value, such as a
            // dealer step, falls through to the else branch.
            when (which) {
                "state" -> {
                    // The old districts and dealers are cleared before the request starts, so the
                    // previous state's lists never show while the new ones load.
                    lpgState.value = id; lpgDistrict.value = ""; lpgDealerName.value = ""; extra.value = ""
                    lpgDistricts.value = emptyList(); lpgDealers.value = emptyList()
                    // The state's districts load now; a failed load leaves the picker empty.
                    scope.launch { try { lpgDistricts.value = ApiClient.service.lpgDistricts(id).data } catch (_: Exception) {} }
                }
                "district" -> {
                    lpgDistrict.value = id; lpgDealerName.value = ""; extra.value = ""
                    lpgDealers.value = emptyList()
                    // The state is read from lpgState when the tap happens and paired with the
                    // tapped district id.
                    scope.launch { try { lpgDealers.value = ApiClient.service.lpgDealers(lpgState.value, id).data } catch (_: Exception) {} }
                }
                else -> {
                    // The dealer step makes no request. The visible label becomes the dealer name,
                    // and the id goes into `extra`.
                    lpgDealerName.value = label; extra.value = id
                }
            }
        }.padding(vertical = 13.dp), color = ink, fontSize = 14.sp)
        // Draws a faint separator under every row, using black at low alpha.
        HorizontalDivider(color = Color(0x11000000))
    }
}
