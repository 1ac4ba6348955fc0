/*
 * Renders the amount step of a DTH recharge form inside a column: a rupee text field, a scrollable
 * row of preset amount chips and, when there is an earning for the chosen operator, a note showing
 * it. The caller owns the amount text and receives every change through onAmount, whether it was
 * typed or came from a chip, so the field and chips always show the same value. The field and the
 * chips stay disabled until an operator is selected.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.Operator

/**
 * The primary colour fills the selected chip and is passed to the header and field colours; opEarn
 * is only shown when it is above zero.
 */
@Composable fun ColumnScope.DthScreenAmountColumn(primary: Color, amount: String, onAmount: (String) -> Unit, selectedOp: Operator?, opEarn: Double) {
    DStep(3, "Amount", primary); Spacer(Modifier.height(12.dp))
    // Drops paise, keeps only digits and caps the text at 6 characters, so a pasted "1,500.50"
    // becomes "1500" and the largest amount is 999999. Clearing the field still passes an empty
    // string.
    OutlinedTextField(
        value = amount, onValueChange = { onAmount(it.substringBefore('.').filter(Char::isDigit).take(6)) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
        enabled = selectedOp != null, prefix = { Text("₹", fontWeight = FontWeight.Bold, fontSize = 18.sp, modifier = Modifier.padding(start = 4.dp)) },
        placeholder = { Text("Enter amount", color = Color(0xFFBBBBBB), fontSize = 17.sp) }, textStyle = LocalTextStyle.current.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), shape = RoundedCornerShape(13.dp), colors = dFieldColors(primary))
    // The horizontal scroll lets the six chips run past the edge of a narrow screen instead of
    // wrapping.
    Spacer(Modifier.height(10.dp)); Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // A chip is selected only when the text matches exactly, so a typed "1500" highlights the
        // ₹1500 chip but "01500" does not, though it is the same amount.
        listOf(200, 300, 400, 500, 1000, 1500).forEach { p -> val sel = amount == p.toString()
            // Clipping comes before the background so the fill follows the pill shape, and
            // RoundedCornerShape(50) means 50 percent corners, which gives fully rounded ends.
            Box(modifier = Modifier.clip(RoundedCornerShape(50)).background(if (sel) primary else Color.White).border(1.dp, if (sel) primary else DLine, RoundedCornerShape(50))
                .clickable(enabled = selectedOp != null) { onAmount(p.toString()) }.padding(horizontal = 14.dp, vertical = 7.dp) ) {
                // The selected chip shows white text on the primary fill, and the others show
                // muted text on white.
                Text("₹$p", color = if (sel) Color.White else DMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) } }
    }
    // The note is hidden when opEarn is zero or negative.
    if (opEarn > 0) { Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color(0xFFEAF7EF)).padding(10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Savings, null, modifier = Modifier.size(17.dp), tint = Color(0xFF16A34A)); Spacer(Modifier.width(7.dp))
            // The "%.2f" format always shows two decimals, so an earning of 12.5 is shown as
            // ₹12.50.
            Text("You earn ₹${String.format("%.2f", opEarn)} on this recharge", color = Color(0xFF15803D), fontSize = 12.sp, fontWeight = FontWeight.Medium) } }
}
