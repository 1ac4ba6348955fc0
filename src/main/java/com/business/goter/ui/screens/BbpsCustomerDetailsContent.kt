/*
 * Renders the customer-details step of a bill-payment form inside the caller's column. It reads
 * and writes only the MutableState objects it is given, so the caller owns all state and this
 * content recomposes when any value it reads changes. The number field, and the extra field for
 * billers with a second input, filter typed text by the biller's input type and then pass the
 * fetched flag, amount, bill rows and fetch error to invalidate. For HP gas billers, chained
 * state, district and dealer pick fields replace the extra field, and each tap writes a key into
 * lpgPick. A fetch hint and any fetch error come last.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.Biller
import com.business.goter.ui.screens.BLabel as Label

// Step 2 of the BBPS form: customer number, LPG pickers or the extra input, fetch hint and fetch error.
internal class BbpsCustomerDetailsContent(private val primary: Color, private val numLabel: String, private val isHpGas: Boolean, private val hasExtra: Boolean, private val extraLabel: String, private val useFetch: Boolean, private val muted: Color, private val number: MutableState<String>, private val biller: MutableState<Biller?>, private val fetched: MutableState<Boolean>, private val amount: MutableState<String>, private val billRows: MutableState<List<List<String>>>, private val fetchErr: MutableState<String?>, private val lpgState: MutableState<String>, private val lpgPick: MutableState<String?>, private val lpgDistrict: MutableState<String>, private val extra: MutableState<String>, private val lpgDealerName: MutableState<String>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        BStep(2, "Customer details", primary)
        Spacer(Modifier.height(12.dp))
        Label(numLabel)
        // Numeric billers keep only digits, others are trimmed; any edit drops the fetched bill.
        val onNumberChange = remember {
            { v: String ->
                number.value = if (biller.value?.opt_input_type == "number") v.filter { c -> c.isDigit() } else v.trim()
                // This runs even when filtering leaves the value unchanged. With a numeric biller,
                // typing "a" after "12" yields "12" again and still calls invalidate.
                invalidate(fetched, amount, billRows, fetchErr)
            }
        }
        // The keyboard type is read from biller.value on each recomposition, so it follows the
        // biller currently selected.
        OutlinedTextField(
            value = number.value,
            onValueChange = onNumberChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(numLabel) },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null, tint = primary) },
            keyboardOptions = KeyboardOptions(keyboardType = if (biller.value?.opt_input_type == "number") KeyboardType.Number else KeyboardType.Text),
            singleLine = true,
            shape = RoundedCornerShape(13.dp),
            colors = bbpsFieldColors(primary)
        )

        // HP gas takes precedence over hasExtra, so such billers never get the typed extra field.
        if (isHpGas) {
            Spacer(Modifier.height(12.dp))
            Label("State")
            val stateText = lpgState.value.ifBlank { "Select state" }
            val stateSelected = lpgState.value.isNotBlank()
            // Tapping writes the key "state" into lpgPick. The district and dealer fields below
            // write their own keys the same way.
            val onPickState = remember { { lpgPick.value = "state" } }
            LpgPickField(stateText, stateSelected, primary, onPickState)

            // District appears only once a state is chosen.
            if (lpgState.value.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Label("District")
                val districtText = lpgDistrict.value.ifBlank { "Select district" }
                val districtSelected = lpgDistrict.value.isNotBlank()
                val onPickDistrict = remember { { lpgPick.value = "district" } }
                LpgPickField(districtText, districtSelected, primary, onPickDistrict)
            }

            // Dealer visibility checks only the district, not the state.
            if (lpgDistrict.value.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Label("Gas Agency Code (Dealer)")
                // extra is shown as the dealer code: name "X Gas" with extra "1234" shows "X Gas
                // ·  1234". A blank extra shows the prompt even when a dealer name is set.
                val dealerText = if (extra.value.isNotBlank()) "${lpgDealerName.value}  \u00b7  ${extra.value}" else "Select dealer"
                val dealerSelected = extra.value.isNotBlank()
                val onPickDealer = remember { { lpgPick.value = "dealer" } }
                LpgPickField(dealerText, dealerSelected, primary, onPickDealer)
            }
        }
        else if (hasExtra) {
            Spacer(Modifier.height(12.dp))
            Label(extraLabel)
            // Remembered without keys, so the lambda is built once. It still reads biller.value
            // when called. With opt_input2_type "number", "12-34" becomes "1234"; otherwise " AB
            // 12 " becomes "AB 12", keeping inner spaces.
            val onExtraChange = remember {
                { v: String ->
                    extra.value = if (biller.value?.opt_input2_type == "number") v.filter { c -> c.isDigit() } else v.trim()
                    invalidate(fetched, amount, billRows, fetchErr)
                }
            }
            OutlinedTextField(
                value = extra.value,
                onValueChange = onExtraChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(extraLabel) },
                keyboardOptions = KeyboardOptions(keyboardType = if (biller.value?.opt_input2_type == "number") KeyboardType.Number else KeyboardType.Text),
                singleLine = true,
                shape = RoundedCornerShape(13.dp),
                colors = bbpsFieldColors(primary)
            )
        }

        // The hint shows only for fetch-based billers while no bill is fetched.
        if (useFetch && !fetched.value) {
            Spacer(Modifier.height(8.dp))
            Text("Details bhar ke neeche \"Fetch bill\" dabayein — bill amount apne-aap aa jayega.", color = muted, fontSize = 11.5.sp)
        }

        // A local copy lets Kotlin smart-cast the error to non-null.
        val error = fetchErr.value
        if (error != null) {
            Spacer(Modifier.height(8.dp))
            Text(error, color = Color(0xFFB45309), fontSize = 12.sp)
        }
    }
}
