/*
 * Builds the app's Material 3 light theme from one hex colour string and frames every screen under
 * it. parseColor turns the string into a Color with a fixed fallback, and GoterTheme derives the
 * whole colour scheme from that single primary. After composition it pushes the primary to the
 * window's status bar and picks icon contrast. It then lays out a primary-coloured strip of
 * status-bar height above a content box that is inset for the remaining safe-drawing edges.
 */
package com.business.goter.ui

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Null falls back to the default string. Six hex digits get an opaque FF alpha prefixed, so
 * "#1E88E5" becomes "FF1E88E5" and then 0xFF1E88E5. Other lengths are parsed as written. Any parse
 * exception returns the same default colour instead of throwing.
 */
fun parseColor(hex: String?): Color = try {
    val cleaned = (hex ?: "#152C66").trim().removePrefix("#")
    val argb = if (cleaned.length == 6) "FF$cleaned" else cleaned
    Color(argb.toLong(16))
} catch (e: Exception) { Color(0xFF152C66) }

@Composable
fun GoterTheme(primaryHex: String, content: @Composable () -> Unit) {
    // A malformed primaryHex quietly yields the default colour, so the theme always has a primary.
    val primary = parseColor(primaryHex)

    // Only primary-related slots follow the input. Every other slot is a fixed light palette, so
    // surfaces and text stay the same whatever primary is passed.
    val colorScheme = lightColorScheme(
        primary = primary,
        onPrimary = Color.White,
        secondary = primary,
        onSecondary = Color.White,
        primaryContainer = primary.copy(alpha = 0.12f).compositeOver(Color.White),
        onPrimaryContainer = Color(0xFF0F172A),
        background = Color(0xFFF4F6FB),
        onBackground = Color(0xFF0F172A),
        surface = Color.White,
        onSurface = Color(0xFF0F172A),
        surfaceVariant = Color(0xFFEEF1F7),
        onSurfaceVariant = Color(0xFF475569),
        surfaceContainer = Color.White,
        surfaceContainerLow = Color.White,
        surfaceContainerHigh = Color.White,
        surfaceContainerHighest = Color(0xFFEEF1F7),
        surfaceContainerLowest = Color.White,
        outline = Color(0xFFCBD5E1),
        outlineVariant = Color(0xFFE2E8F0),
        inverseSurface = Color(0xFF1E293B),
        inverseOnSurface = Color.White,
        error = Color(0xFFDC2626),
        onError = Color.White
    )

    // Sync status bar color and icon color with the primary color
    val view = LocalView.current
    // Layout preview tooling sets edit mode, and this check skips the Activity cast and window
    // calls there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window keeps up when
        // primaryHex changes.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = primary.toArgb()
            // The luminance test gives dark icons only for light primaries. The default navy is
            // well under 0.5, so it gets light icons.
            val controller = WindowCompat.getInsetsController(window, view)
            // Dark icons on light status bar, light icons on dark status bar
            controller.isAppearanceLightStatusBars = primary.luminance() > 0.5f
            // Navigation bar icons are always dark, because the bottom edge shows the light
            // background.
            controller.isAppearanceLightNavigationBars = true
        }
    }

    // The column background repeats the scheme's background colour, so the area around content
    // matches it.
    MaterialTheme(colorScheme = colorScheme) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF4F6FB)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Status bar spacer — draws primary colored area behind the status bar
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(primary)
            )
            // Main content area — consumes the status bar insets and pads
            // only for the horizontal and bottom safe drawing insets
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .consumeWindowInsets(WindowInsets.statusBars)
                    .windowInsetsPadding(
                        WindowInsets.safeDrawing.only(
                            WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom
                        )
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Both the status-bar insets and the padded safe-drawing sides are consumed above
                // this point, so inset-aware children do not add that padding a second time.
                content()
            }
        }
    }
}
