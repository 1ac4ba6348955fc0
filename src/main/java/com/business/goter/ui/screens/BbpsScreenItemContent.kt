/*
 * Renders one selectable row of a biller list inside a lazy list, which passes each item index to
 * this object. The row looks up its biller, builds a click handler from that biller and every
 * shared state holder, and shows a logo, the name and an optional badge, followed by an inset
 * divider. Selection effects all go through the handler, so the row itself only reads the biller
 * and forwards the state holders.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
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

import com.business.goter.data.Biller
import com.business.goter.data.LpgDealer

/**
 * Holds the biller list and the state holders shared with the surrounding screen. Because it is a
 * composable function type, an instance can be passed directly as the item content of a lazy list.
 */
internal class BbpsScreenItemContent(
    private val items: List<Biller>,
    private val billerState: MutableState<Biller?>,
    private val billerOpenState: MutableState<Boolean>,
    private val billerQueryState: MutableState<String>,
    private val numberState: MutableState<String>,
    private val extraState: MutableState<String>,
    private val lpgStateState: MutableState<String>,
    private val lpgDistrictState: MutableState<String>,
    private val lpgDealerNameState: MutableState<String>,
    private val lpgDistrictsState: MutableState<List<String>>,
    private val lpgDealersState: MutableState<List<LpgDealer>>,
    private val fetchedState: MutableState<Boolean>,
    private val amountState: MutableState<String>,
    private val billRowsState: MutableState<List<List<String>>>,
    private val fetchErrState: MutableState<String?>,
    private val ink: Color,
) : @Composable (
    LazyItemScope,
    Int
) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, so the lazy list's item count has to equal items.size
        // or this throws.
        val biller = items[index]

        // Selection handler is remembered per biller.
        val onSelect = remember(biller) {
            // Keyed only on biller. If a state holder is replaced, rows keep writing to the old one
            // until the biller changes.
            BillerSelected(
                biller,
                billerState,
                billerOpenState,
                billerQueryState,
                numberState,
                extraState,
                lpgStateState,
                lpgDistrictState,
                lpgDealerNameState,
                lpgDistrictsState,
                lpgDealersState,
                fetchedState,
                amountState,
                billRowsState,
                fetchErrState
            )
        }

        // Clipping before clickable keeps the press ripple inside the rounded corners, and padding
        // after clickable keeps the padded area tappable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable(onClick = onSelect)
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            OperatorLogo(biller.code, biller.name, 38.dp)

            Spacer(Modifier.width(12.dp))

            // A null name shows as empty text, and the weight gives the name all leftover width,
            // which pushes the badge to the end.
            Text(biller.name.orEmpty(), Modifier.weight(1f), color = ink, fontSize = 14.5.sp)

            // The badge appears only for billers whose bill_fetch flag is true.
            if (biller.bill_fetch) {
                Text(
                    "Fetch",
                    color = Color(0xFF16A34A),
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color(0xFFEAF7EF))
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                )
            }
        }

        // The 50.dp start inset equals the 38.dp logo plus the 12.dp spacer, so the line begins
        // under the name text.
        HorizontalDivider(
            Modifier.padding(start = 50.dp),
            color = GHair
        )
    }
}
