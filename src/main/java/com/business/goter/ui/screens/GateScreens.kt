/*
 * Two full-screen blocking screens built from one private layout. The licence lock and the
 * maintenance screen each pass an icon, the app name, a title, body text and an optional note to
 * GateScreen. GateScreen centres them and ends with a Retry button that calls the caller's onRetry
 * directly. Neither screen holds state, so deciding when to show or leave them rests with the
 * caller.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shown while the licence is inactive; Retry asks the licence server again. */
@Composable
fun LicenseLockScreen(appName: String, onRetry: () -> Unit) =
    GateScreen(Icons.Filled.Lock, appName, "App locked", "This app's licence is not active. Please contact the provider.", null, onRetry)

/** Shown while the backend answers with maintenance; Retry reloads branding, which ends it. */
@Composable
fun MaintenanceScreen(appName: String, message: String?, supportPhone: String?, onRetry: () -> Unit) =
    GateScreen(Icons.Filled.Build, appName, "Under maintenance", message ?: "We'll be back shortly.", supportPhone?.let { "Support: $it" }, onRetry)

/**
 * Shared body of both gate screens: a vertical stack centred on the whole screen, in a fixed order
 * of icon, app name, title, text, optional note and Retry.
 */
@Composable
private fun GateScreen(icon: ImageVector, appName: String, title: String, text: String, note: String?, onRetry: () -> Unit) {
    // fillMaxSize with a centred arrangement keeps the block in the middle of the screen however
    // short the text is.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon has a null content description, so accessibility services skip it and the title
        // text carries the meaning.
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(56.dp))
        Spacer(Modifier.height(16.dp))
        Text(appName, fontSize = 14.sp, color = Faint)
        Text(title, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Ink)
        Spacer(Modifier.height(8.dp))
        // Centred because the body text can wrap over several lines.
        Text(text, fontSize = 14.sp, color = Muted, textAlign = TextAlign.Center)
        // The lock screen always passes null here; the maintenance screen passes a note only when
        // a support phone is given.
        if (note != null) Text(note, fontSize = 13.sp, color = Muted, modifier = Modifier.padding(top = 8.dp))
        Spacer(Modifier.height(24.dp))
        Button(onClick = onRetry) { Text("Retry") }
    }
}
