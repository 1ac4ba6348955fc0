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
 * Serves as the item content of a lazy list with arguments (scope, index). Every state holder is
 * shared by all rows, so picking any biller updates the same form state.
 */
internal class BbpsScreenItemContent(
    private val items: List<Biller>,
    private val billerDelegate: MutableState<Biller?>,
    private val billerOpenDelegate: MutableState<Boolean>,
    private val billerQueryDelegate: MutableState<String>,
    private val numberDelegate: MutableState<String>,
    private val extraDelegate: MutableState<String>,
    private val lpgStateDelegate: MutableState<String>,
    private val lpgDistrictDelegate: MutableState<String>,
    private val lpgDealerNameDelegate: MutableState<String>,
    private val lpgDistrictsDelegate: MutableState<List<String>>,
    private val lpgDealersDelegate: MutableState<List<LpgDealer>>,
    private val fetchedDelegate: MutableState<Boolean>,
    private val amountDelegate: MutableState<String>,
    private val billRowsDelegate: MutableState<List<List<String>>>,
    private val fetchErrDelegate: MutableState<String?>,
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
        // The index must be below items.size, so the list's item count has to be items.size.
        val b = items[index]

        // Selection handler is remembered per biller.
        val onSelect = remember(b) {
            // Keyed only on b. If a state holder is replaced, rows keep writing to the old one
            // until the biller changes.
            BillerSelected(
                b,
                billerDelegate,
                billerOpenDelegate,
                billerQueryDelegate,
                numberDelegate,
                extraDelegate,
                lpgStateDelegate,
                lpgDistrictDelegate,
                lpgDealerNameDelegate,
                lpgDistrictsDelegate,
                lpgDealersDelegate,
                fetchedDelegate,
                amountDelegate,
                billRowsDelegate,
                fetchErrDelegate
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable(onClick = onSelect)
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            OperatorLogo(b.code, b.name, 38.dp)

            Spacer(Modifier.width(12.dp))

            // weight(1f) lets the name take the leftover width, which keeps the badge at the row's
            // end.
            Text(b.name.orEmpty(), Modifier.weight(1f), color = ink, fontSize = 14.5.sp)

            if (b.bill_fetch) {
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

        // The 50.dp start equals the 38.dp logo plus the 12.dp spacer, so the divider starts under
        // the name.
        HorizontalDivider(
            Modifier.padding(start = 50.dp),
            color = Color(0xFFF1F5F9)
        )
    }
}
