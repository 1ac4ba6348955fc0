/*
 * Ties a caller-owned PIN state to the boxed PIN input under a heading, cleaning each edit before
 * storing it.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/** 4-digit PIN entry. */
@Composable
internal fun ColumnScope.PinSection(primary: Color, pinState: MutableState<String>) {
    SectionLabel("Transaction PIN")
    // Non-digits are dropped first, then at most four characters are kept, so "12a345" stores
    // "1234".
    val onPinChange = remember { { v: String -> pinState.value = v.filter { it.isDigit() }.take(4) } }
    PinBoxes(pinState.value, primary, onPinChange)
}
