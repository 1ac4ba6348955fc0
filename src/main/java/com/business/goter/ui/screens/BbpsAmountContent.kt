/*
 * Draws the amount step of a bill-payment form: a header, a rupee amount field and, while the
 * amount is locked, a note under it. Both states are caller-owned MutableState objects, so
 * whatever this code writes into amount is read back by the caller. The field stores only cleaned
 * input; typing "12345678" stores "1234567", and an empty or "." entry stores "". One flag,
 * amountLocked, drives the label, the read-only mode, the lock icon and the note together.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.amountCard(
    primary: Color, muted: Color, amountLocked: MutableState<Boolean>,
    amount: MutableState<String>, ink: Color
) {
    // Reading amountLocked.value here means flipping the lock recomposes this label along with the
    // field below.
    BStep(3, if (amountLocked.value) "Bill amount" else "Amount", primary)
    Spacer(Modifier.height(12.dp))
    // Paise are dropped before the separators, so pasting "1,234.50" leaves "1234", whole rupees.
    OutlinedTextField(
        value = amount.value,
        // Digits only, at most 7 of them
        onValueChange = { amount.value = it.substringBefore('.').filter(Char::isDigit).take(7) },
        modifier = Modifier.fillMaxWidth(),
        readOnly = amountLocked.value,
        textStyle = LocalTextStyle.current.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold),
        placeholder = { Text("Amount *") },
        trailingIcon = {
            if (amountLocked.value) {
                // Only shown while locked, and with a null content description.
                Icon(Icons.Default.Lock, null, tint = muted)
            }
        },
        prefix = { Text("₹", color = ink, fontWeight = FontWeight.Bold) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = RoundedCornerShape(13.dp),
        colors = bbpsFieldColors(primary)
    )
    // The 6.dp gap and note appear only while locked, so the card grows taller when the lock turns
    // on.
    if (amountLocked.value) {
        Spacer(Modifier.height(6.dp))
        Text("Biller ne fixed amount bheja hai", color = muted, fontSize = 11.5.sp)
    }
}
