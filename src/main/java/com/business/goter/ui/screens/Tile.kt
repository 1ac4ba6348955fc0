/*
 * Immutable description of one clickable tile: its label, an icon, an emoji, a tint color, an
 * optional drawable resource id and its click action.
 */
package com.business.goter.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class Tile(
    val label: String,
    val icon: ImageVector,
    val emoji: String,
    val tint: Color,
    val drawable: Int? = null,
    val fullColor: Boolean = false,
    val onClick: () -> Unit
)
