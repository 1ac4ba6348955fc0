/*
 * Renders the DTH subscriber-id step as a composable that callers invoke like a function, reading
 * and writing state objects owned by the caller. Only the typed digits and the clear action write
 * to `number`. The operator, lookup-loading flag, info list and message are only read here, so
 * they drive what is shown. Choosing an operator enables the field and swaps the generic prompt
 * for the operator's own hint.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.DthInfoItem
import com.business.goter.data.Operator

/**
 * Card body for the DTH form: the step-2 heading, the subscriber-id field
 * (with live trailing state) and the hint text.
 */
internal class DthCardContent(
    private val hint: IdHint,
    private val primary: Color,
    private val number: MutableState<String>,
    private val operator: MutableState<Operator?>,
    private val infoLoading: MutableState<Boolean>,
    private val info: MutableState<List<DthInfoItem>>,
    private val infoMsg: MutableState<String?>,
) {

    /**
     * As an `operator fun invoke`, an instance can be called directly inside a composable, e.g.
     * `content()`. Reading each `.value` here subscribes this body to recomposition when that
     * state changes.
     */
    @Composable
    operator fun invoke() {
        DStep(2, hint.label, primary)
        Spacer(Modifier.height(12.dp))

        // One check gates two things: whether the field accepts input and which hint line is shown
        // below it.
        val operatorChosen = operator.value != null

        // The change handler is wrapped in `remember` so the same lambda is reused across
        // recompositions. Pasting "12-34 567" stores "1234567", and a 20-digit paste keeps only
        // the first 15 digits.
        OutlinedTextField(
            value         = number.value,
            // digits only, at most 15
            onValueChange = remember { { v: String -> number.value = v.filter { it.isDigit() }.take(15) } },
            singleLine    = true,
            enabled       = operatorChosen,
            placeholder   = { Text(hint.placeholder, fontSize = 16.5.sp, color = DFaint) },
            leadingIcon   = {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(primary.copy(alpha = 0.13f)),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.FlashOn, null, tint = primary, modifier = Modifier.size(11.dp)) }
            },
            trailingIcon = {
                when {
                    // Branch order sets precedence: a running lookup shows a spinner even if info
                    // or digits exist, and info beats the clear button. With no digits, no info
                    // and no lookup running, there is no trailing icon.
                    infoLoading.value -> CircularProgressIndicator(
                        modifier  = Modifier.size(18.dp),
                        color     = primary,
                        strokeWidth = 2.dp
                    )

                    // Any non-empty info list shows a green check with no content description.
                    info.value.isNotEmpty() -> Icon(
                        Icons.Default.CheckCircle, null,
                        tint = Color(0xFF16A34A)
                    )

                    // trailing clear
                    number.value.isNotEmpty() -> Icon(
                        Icons.Default.Close, "Clear", tint = DFaint,
                        modifier = Modifier.clickable { number.value = "" }
                    )
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape  = RoundedCornerShape(13.dp),
            colors = dFieldColors(primary),
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(6.dp))
        // Until an operator is picked, a fixed prompt appears instead of `hint.hint`.
        Text(
            if (operatorChosen) hint.hint else "Operator ke hisaab se ID ka format batayenge",
            color    = DFaint,
            fontSize = 11.5.sp
        )

        // A null message adds nothing. Otherwise a spacer and amber text appear under the hint.
        infoMsg.value?.let { msg ->
            Spacer(Modifier.height(6.dp))
            Text(msg, color = Color(0xFFB45309), fontSize = 12.sp)
        }
    }
}
