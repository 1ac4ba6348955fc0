/*
 * Draws the main area of a bill-payment screen as a composable that takes the surrounding padding,
 * switching between a category or search step and a biller form step. The caller owns all changing
 * screen state and passes it in as MutableState objects. This class reads those states and hands
 * them to child composables; the only things it remembers itself are one callback and the scroll
 * position. In the category step, the query decides between a filtered list of billers from the
 * loaded response and grouped category cards, and both receive stepState and catState. In the form
 * step, cards appear as a biller is chosen, bill rows arrive and the amount is shown, and a
 * summary bar sits below the scrolling area.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import com.business.goter.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

internal class BbpsScreenPaddingContent(
    private val navy: Color,
    private val primary: Color,
    private val showAmount: Boolean,
    private val stepState: MutableState<Step>,
    private val searchQState: MutableState<String>,
    private val muted: Color,
    private val responseState: MutableState<BbpsBillersResponse?>,
    private val billerState: MutableState<Biller?>,
    private val numberState: MutableState<String>,
    private val extraState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val fetchedState: MutableState<Boolean>,
    private val amountLockedState: MutableState<Boolean>,
    private val billRowsState: MutableState<List<List<String>>>,
    private val fetchErrState: MutableState<String?>,
    private val lpgStateState: MutableState<String>,
    private val lpgDistrictState: MutableState<String>,
    private val lpgDealerNameState: MutableState<String>,
    private val lpgDistrictsState: MutableState<List<String>>,
    private val lpgDealersState: MutableState<List<LpgDealer>>,
    private val catState: MutableState<BbpsCategory?>,
    private val ink: Color,
    private val onOpen: (String) -> Unit,
    private val billerQueryState: MutableState<String>,
    private val billerOpenState: MutableState<Boolean>,
    private val numLabel: String,
    private val isHpGas: Boolean,
    private val hasExtra: Boolean,
    private val extraLabel: String,
    private val useFetch: Boolean,
    private val lpgPickState: MutableState<String?>,
    private val downReasonState: MutableState<String?>,
    private val inputsReady: Boolean,
    private val scope: CoroutineScope,
    private val amt: Double,
    private val vm: AppViewModel,
    private val onCheckout: () -> Unit,
    private val fetchingState: MutableState<Boolean>,
    private val billRefidState: MutableState<String?>,
    private val fetchPopupState: MutableState<String?>,
) : @Composable (PaddingValues) -> Unit {

    // The outer Column applies the incoming padding before fillMaxSize and the background, so the
    // page colour starts inside the padded area and not under the bars.
    @Composable
    override fun invoke(pad: PaddingValues) {
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .background(PageBackground),
        ) {
            // weight(1f) gives the scroll area all height the bottom bar does not need, keeping
            // that bar pinned below it. verticalScroll comes before padding, so the 16.dp inset
            // scrolls with the content.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                // Reading stepState.value here makes this block recompose whenever the step
                // changes. Only CATEGORY and FORM draw anything in the scroll area.
                when (stepState.value) {
                    Step.CATEGORY -> {
                        // ── Navy header ──────────────────────────────────────────────
                        Surface(
                            Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(20.dp),
                            color = navy,
                            shadowElevation = 4.dp,
                        ) {
                            // The header content is drawn inside the navy rounded surface and gets
                            // both the primary and navy colours.
                            categoryHeader(primary, navy)

                        }
                        // ── Search field ─────────────────────────────────────────────
                        Spacer(Modifier.height(14.dp))
                        // remember with no keys keeps one lambda instance across recompositions,
                        // so the text field is not handed a new callback each time. The lambda
                        // writes through the searchQState captured on first composition.
                        val onQueryChange = remember {
                            { it: String ->
                                searchQState.value = it
                            }
                        }
                        // The field shows the raw, untrimmed query. The trailing icon gets the
                        // state object itself rather than just the text, so it can read or change
                        // the query.
                        OutlinedTextField(
                            value = searchQState.value,
                            onValueChange = onQueryChange,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { BillerSearchPlaceholder() },
                            leadingIcon = { searchLeadingIcon(muted) },
                            trailingIcon = { searchTrailingIcon(muted, searchQState) },
                            singleLine = true,
                            shape = RoundedCornerShape(14.dp),
                            colors = bbpsFieldColors(primary)
                        )

                        // ── Content: search results OR category cards ────────────────
                        val trimmedQuery = searchQState.value.trim()
                        // Search mode needs at least two characters after trimming. For example, "
                        // a " trims to "a", length 1, so the category cards stay visible. The
                        // field itself shows the untrimmed text.
                        if (trimmedQuery.length >= 2) {
                            // Search results — flatten all billers whose name matches the query
                            val response = responseState.value
                            // While no billers response is loaded, the category list is empty, so
                            // a search of two or more characters shows no matches instead of
                            // failing.
                            val categories = response?.categories ?: emptyList()
                            // Each biller is paired with the category that holds it, so a result
                            // keeps its category. The order follows the response: categories
                            // first, then billers within each one.
                            val all = categories.flatMap { category ->
                                category.billers.map { biller ->
                                    category to biller
                                }
                            }
                            // The match is a case-insensitive substring test on the trimmed query,
                            // and billers with a null name never match. Only the first 40 matches
                            // in flattened order are kept; for example, 55 matches leave 40 rows.
                            val list = all
                                .filter { (_, biller) -> biller.name?.contains(trimmedQuery, ignoreCase = true) == true }
                                .take(40)
                            Spacer(Modifier.height(12.dp))
                            Surface(
                                Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(18.dp),
                                color = Color.White,
                                shadowElevation = 1.5.dp
                            ) {
                                // billerResults gets the possibly empty match list plus the
                                // response and all form states, including searchQState, catState
                                // and stepState.
                                billerResults(
                                    muted,
                                    list,
                                    responseState,
                                    searchQState,
                                    billerState,
                                    numberState,
                                    extraState,
                                    amountState,
                                    fetchedState,
                                    amountLockedState,
                                    billRowsState,
                                    fetchErrState,
                                    lpgStateState,
                                    lpgDistrictState,
                                    lpgDealerNameState,
                                    lpgDistrictsState,
                                    lpgDealersState,
                                    catState,
                                    stepState,
                                    ink
                                )
                            }

                        } else {
                            // ── Category cards ───────────────────────────────────────
                            for ((groupName, groupRows) in BBPS_GROUPS) {
                                // Each group in BBPS_GROUPS gets a spaced heading and its own
                                // white card, in the map's iteration order.
                                Spacer(Modifier.height(16.dp))
                                // The group name is uppercased for display only; the name passed
                                // along is unchanged.
                                Text(
                                    text = groupName.uppercase(),
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    color = Color(0xFF94A3B8),
                                    letterSpacing = 0.6.sp,
                                )
                                Spacer(Modifier.height(8.dp))
                                Surface(
                                    Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(18.dp),
                                    color = Color.White,
                                    shadowElevation = 1.5.dp,
                                ) {
                                    // A new BbpsCategoryRowContent is built on every recomposition
                                    // and called right away with (). It receives the group's rows,
                                    // the onOpen callback and the same form states that the search
                                    // results receive.
                                    BbpsCategoryRowContent(
                                        groupRows,
                                        onOpen,
                                        responseState,
                                        billerState,
                                        numberState,
                                        extraState,
                                        amountState,
                                        fetchedState,
                                        amountLockedState,
                                        billRowsState,
                                        fetchErrState,
                                        lpgStateState,
                                        lpgDistrictState,
                                        lpgDealerNameState,
                                        lpgDistrictsState,
                                        lpgDealersState,
                                        catState,
                                        stepState
                                    )()
                                }

                            }
                        }
                    }

                    // The form step takes its biller list from the selected category.
                    Step.FORM -> {
                        // ── Category header card ────────────────────────────────────
                        val billers = catState.value?.billers
                            ?: emptyList()
                        // With no selected category, the billers list is empty and the header is
                        // given a count of 0.
                        CatHeader(catState.value, billers.size)
                        Spacer(Modifier.height(14.dp))

                        // ── Biller picker card ───────────────────────────────────────
                        BCard {

                            // The picker gets only the current category's billers, together with
                            // the picker's own query and open/closed states and billerState.
                            formCard(
                                primary,
                                billers,
                                responseState,
                                billerState,
                                billerQueryState,
                                billerOpenState,
                                muted,
                                ink
                            )
                        }

                        // ── Details card (number / extra / Fetch / LPG) ──────────────
                        if (billerState.value != null) {
                            Spacer(Modifier.height(12.dp))
                            BCard {
                                // The customer details card exists only after a biller is picked.
                                // The object is built and then called with (this), which is the
                                // receiver BCard gives its content lambda, so the details are laid
                                // out in that scope. It gets the label strings and the flags
                                // isHpGas, hasExtra and useFetch, along with the LPG selection
                                // states.
                                BbpsCustomerDetailsContent(
                                    primary,
                                    numLabel,
                                    isHpGas,
                                    hasExtra,
                                    extraLabel,
                                    useFetch,
                                    muted,
                                    numberState,
                                    billerState,
                                    fetchedState,
                                    amountState,
                                    billRowsState,
                                    fetchErrState,
                                    lpgStateState,
                                    lpgPickState,
                                    lpgDistrictState,
                                    extraState,
                                    lpgDealerNameState
                                )(this)
                            }
                        }

                        // ── Bill details card (fetched rows) ─────────────────────────
                        if (showAmount && billRowsState.value.isNotEmpty()) {
                            // Bill rows show only when the amount section is enabled and at least
                            // one row exists. An empty list hides the card even if showAmount is
                            // true.
                            Spacer(Modifier.height(12.dp))
                            Surface(
                                Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(18.dp),
                                color = Color.White,
                                shadowElevation = 1.5.dp
                            ) {
                                // Each element of billRowsState is itself a list of strings, and
                                // billRowsCard receives the whole nested list together with the
                                // biller and the entered number.
                                billRowsCard(billerState, muted, numberState, billRowsState, ink)
                            }
                        }

                        // ── Amount card ──────────────────────────────────────────────
                        if (showAmount) {
                            Spacer(Modifier.height(12.dp))
                            BCard {
                                // The amount card gets amountLockedState alongside amountState, so
                                // the lock flag and the amount value come from the same shared
                                // states the summary bar uses.
                                amountCard(primary, muted, amountLockedState, amountState, ink)
                            }
                        }

                        // ── Biller down reason banner ────────────────────────────────
                        val reason = downReasonState.value
                        // Any non-null reason shows the banner, including an empty string, which
                        // would show an icon with no text.
                        if (reason != null) {
                            Spacer(Modifier.height(12.dp))
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color(0xFFFEECEC))
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The icon has a null content description, so it is decorative;
                                // only the reason text beside it carries meaning.
                                Icon(
                                    Icons.Filled.ErrorOutline,
                                    null,
                                    Modifier.size(18.dp),
                                    tint = Color(0xFFDC2626)
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(reason, fontSize = 12.5.sp, color = Color(0xFFB91C1C))
                            }

                        }

                        // The trailing spacer keeps a gap between the last card and the end of the
                        // scroll area.
                        Spacer(Modifier.height(12.dp))

                    }
                }
            }

            // ── Sticky white bottom bar ─────────────────────────────────────────────
            if (stepState.value == Step.FORM && billerState.value != null) {
                // This bar is a sibling of the weighted scroll Column, so it stays visible while
                // the form scrolls. It appears only in the form step with a biller selected.
                Surface(color = Color.White, shadowElevation = 12.dp) {
                    // The summary content gets the readiness flags, the amount, the coroutine
                    // scope and view model, the checkout callback and every fetch-related state.
                    // It is rebuilt and called with () on each recomposition.
                    BbpsScreenSummaryContent(
                        useFetch,
                        inputsReady,
                        scope,
                        amt,
                        vm,
                        numLabel,
                        hasExtra,
                        extraLabel,
                        onCheckout,
                        showAmount,
                        muted,
                        ink,
                        fetchedState,
                        fetchingState,
                        fetchErrState,
                        billerState,
                        numberState,
                        extraState,
                        billRowsState,
                        billRefidState,
                        amountLockedState,
                        amountState,
                        fetchPopupState,
                        downReasonState
                    )()

                }
            }
        }
    }
}
