/*
 * Draws two parts of the payment screen: a card listing the pending payment's label/value rows,
 * and a four-slot PIN entry. In the card, each label takes the remaining width and the value sits
 * to its right. The PIN entry uses a real text field to receive keyboard input, but shows a row of
 * boxes that fill according to how many characters the value holds. Cleaning digits and capping
 * the length are left to the onChange callback.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.ui.PendingPayment

/** The "Details" card body — label/value rows separated by hairlines. */
@Composable
internal fun ColumnScope.DetailsCard(p: PendingPayment) {
    SectionLabel("Details")
    // Each row is split into its label and value, and the index is kept only to decide where
    // dividers go.
    p.rows.forEachIndexed { i, (label, value) ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, color = CoMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // A blank value, including one made only of spaces, shows a dash so the row never
            // looks empty.
            Text(value.ifBlank { "—" }, color = CoInk, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 12.dp))
        }
        // Dividers go only between rows: with three rows, dividers follow rows 0 and 1 but not row
        // 2. An empty list draws just the section label.
        if (i < p.rows.lastIndex) HorizontalDivider(color = GHair)
    }
}

/** 4-box PIN entry: a transparent field captures input, rendered as boxes in a row. */
@Composable
internal fun PinBoxes(value: String, primary: Color, onChange: (String) -> Unit) {
    // Input is passed to onChange unchanged, so the displayed value is whatever the caller stores
    // back after its own filtering.
    BasicTextField(
        value = value,
        onValueChange = { v -> onChange(v) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth(),
        decorationBox = {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Exactly four boxes are always drawn; a value longer than four characters simply
                // fills all of them.
                for (idx in 0 until 4) {
                    // A box counts as filled when its index is below the value length, so "12"
                    // fills boxes 0 and 1.
                    val filled = idx < value.length
                    Box(
                        modifier = Modifier.weight(1f).height(54.dp)
                            .background(if (filled) CoGreenSoft else Color.White, RoundedCornerShape(12.dp))
                            .border(1.5.dp, if (filled) CoGreen else CoBorder, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The dot uses the caller's primary colour when filled and is transparent
                        // otherwise, so no digit is ever displayed.
                        Box(modifier = Modifier.size(12.dp).background(if (filled) primary else Color.Transparent, CircleShape))
                    }
                }
            }
        }
    )
}
