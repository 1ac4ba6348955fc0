/*
 * Draws a search glyph in the given muted color as a field's leading icon, with a null content
 * description.
 */
package com.business.goter.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun searchLeadingIcon(muted: Color) {
    Icon(
        Icons.Default.Search, null,
        tint = muted
    )
}
