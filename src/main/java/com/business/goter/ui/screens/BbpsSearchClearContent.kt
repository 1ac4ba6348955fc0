/*
 * Adds a clear button for a search field, wired straight to the query state the caller owns.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun searchTrailingIcon(
    muted: Color,
    searchQuery: MutableState<String>
) {
    // On an empty query nothing is drawn; a tap sets the query to "", which hides the icon on the
    // next recomposition.
    if (searchQuery.value.isNotEmpty()) {
        Icon(Icons.Default.Close, "Clear",
            modifier = Modifier.clickable { searchQuery.value = "" },
            tint = muted
        )
    }
}
