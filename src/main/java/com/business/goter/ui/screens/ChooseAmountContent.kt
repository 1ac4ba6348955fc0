/*
 * Renders the amount-choice section of a sheet, where a grid of preset tiles and a free-entry
 * field both read and write the same amount state, so a tap and typed input always agree. The
 * caller owns both states. Earning is only read here, to show a savings hint when it is positive.
 * Preset values are laid out three to a row, in list order.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Sheet content: choose amount ────────────────────────────────────────────
@Composable
internal fun ColumnScope.ChooseAmountContent(
    primary: Color,
    quick: List<Int>,
    amount: MutableState<String>,
    earning: MutableState<Double>
) {
    GStep(2, "Choose amount", primary)
    Spacer(Modifier.height(12.dp))
    // 3-column grid
    quick.chunked(3).forEach { row ->
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            for (v in row) {
                // A tile counts as selected by string equality, so typing "100" also highlights
                // the 100 tile, while "0100" highlights none.
                val sel = amount.value == v.toString()
                // Weight 1 gives every tile an equal third of the row, and a click overwrites
                // whatever was typed in the field.
                Column(Modifier.weight(1f).clip(RoundedCornerShape(14.dp))
                    .background(if (sel) primary.copy(0.08f) else Color.White)
                    .border(1.5.dp, if (sel) primary else GLine, RoundedCornerShape(14.dp))
                    .clickable { amount.value = v.toString() }
                    .padding(vertical = 14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("₹$v", fontSize = 18.sp, fontWeight = FontWeight.Black, color = if (sel) primary else GInk)
                    Text("Play code", fontSize = 10.5.sp, color = GMuted)
                }
            }
            // Pads a short final row so its tiles keep column width. For example, five presets
            // give rows of 3 and 2, and one weighted Spacer fills the missing third. An empty list
            // draws no rows at all.
            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
    // Input drops paise and keeps only digits, at most 6 of them, so a pasted "1,000.50" becomes
    // "1000" and the largest amount is 999999; the field may be left empty.
    OutlinedTextField(value = amount.value,
        onValueChange = { v -> amount.value = v.substringBefore('.').filter { it.isDigit() }.take(6) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Custom amount") },
        prefix = { Text("₹") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = RoundedCornerShape(13.dp),
        colors = gFieldColors(primary))

    // Offer hint
    if (earning.value > 0) {
        // Reached only when earning is above zero, so a zero or negative value hides the whole
        // hint, spacing included.
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFEAF7EF)).padding(10.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Savings, contentDescription = null, modifier = Modifier.size(17.dp), tint = Color(0xFF16A34A))
            Spacer(Modifier.width(7.dp))
            // Always shows two decimals, so 12.5 appears as "12.50". The default locale decides
            // the decimal separator.
            Text("You earn ₹${"%.2f".format(earning.value)} on this recharge",
                fontSize = 12.sp, color = Color(0xFF15803D), fontWeight = FontWeight.Medium)
        }
    }
}
