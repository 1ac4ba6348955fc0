/*
 * Draws the bill-payment summary bar, with the amount on the left and one action button on the
 * right. Everything it shows comes from the constructor. Much of that is MutableState shared with
 * the enclosing screen, so writes made during a fetch redraw this bar. While fetching is required
 * and no bill has been fetched yet, the button launches fetchBillDetails in the given scope.
 * Otherwise the button is PAY, which stores a PendingPayment on the view model before calling
 * onCheckout, so the pending value is in place when checkout runs.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.Biller
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.PendingPayment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BbpsScreenSummaryContent(
    private val useFetch: Boolean,
    private val inputsReady: Boolean,
    private val scope: CoroutineScope,
    private val amt: Double,
    private val model: AppViewModel,
    private val numLabel: String,
    private val hasExtra: Boolean,
    private val extraLabel: String,
    private val onCheckout: () -> Unit,
    private val showAmount: Boolean,
    private val muted: Color,
    private val ink: Color,
    private val fetched: MutableState<Boolean>,
    private val fetching: MutableState<Boolean>,
    private val fetchErr: MutableState<String?>,
    private val biller: MutableState<Biller?>,
    private val number: MutableState<String>,
    private val extra: MutableState<String>,
    private val billRows: MutableState<List<List<String>>>,
    private val billRefid: MutableState<String?>,
    private val amountLocked: MutableState<Boolean>,
    private val amount: MutableState<String>,
    private val fetchPopup: MutableState<String?>,
    private val downReason: MutableState<String?>,
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 gives the amount column whatever width the button leaves, and the
                // button keeps a minimum of 170dp.
                Column(modifier = Modifier.weight(1f)) {
                    Text(if (showAmount) "Amount" else "Bill amount", color = muted, fontSize = 11.5.sp)
                    // Shows a rupee figure only when showAmount is set and amt is at least 1, with
                    // grouping and no decimals, so 12345.6 renders as ₹12,346. Otherwise it shows
                    // a dash.
                    Text(
                        if (showAmount && amt >= 1) "₹" + String.format("%,.0f", amt) else "—",
                        color = ink, fontSize = 19.sp, fontWeight = FontWeight.Black)
                }
                if (useFetch && !fetched.value) {
                    // Not yet fetched → this one button submits the inputs and pulls the real bill details.
                    Button(
                        onClick = {
                            scope.launch {
                                // It gets the state holders themselves rather than their values,
                                // so whatever it writes to fetched, amount or billRows recomposes
                                // this bar and can swap the button to PAY.
                                fetchBillDetails(fetching, fetchErr, biller, number, extra, billRows,
                                    billRefid, amountLocked, fetched, amount, fetchPopup)
                            }
                        },
                        enabled = !fetching.value && inputsReady,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.height(52.dp).widthIn(min = 170.dp)
                    ) { FetchButtonLabel(fetching) }
                } else {
                    // Bill already fetched or no fetch needed: go to checkout.
                    Button(
                        onClick = {
                            val billerName = biller.value?.name ?: ""
                            val summary = buildList<Pair<String, String>> {
                                // Summary rows keep display order: the biller first, then the
                                // number under the screen's own label, then the extra field only
                                // when hasExtra is set.
                                add("Biller" to billerName); add(numLabel to number.value)
                                if (hasExtra) add(extraLabel to extra.value)
                                // Each fetched bill row adds its first two cells as a label-value
                                // pair, and missing cells become empty strings, so a one-cell row
                                // ["Due"] yields "Due" paired with "".
                                billRows.value.forEach { row -> add((row.getOrNull(0) ?: "") to (row.getOrNull(1) ?: "")) }
                            }
                            model.pending = PendingPayment(
                                "bbps", "Bill Payment", billerName,
                                summary,
                                biller.value!!.code ?: "", number.value,
                                amt, optional1 = extra.value.takeIf { it.isNotBlank() },
                                refid = billRefid.value, downMessage = downReason.value, requirePin = model.me?.has_pin == true
                            )
                            onCheckout()
                        },
                        enabled = inputsReady && amt >= 1,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.height(52.dp).widthIn(min = 170.dp)
                    ) { Text("PAY") }
                }
            }
    }
}
