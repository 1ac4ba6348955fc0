/*
 * Shows the signed-in user's profile as a colored header with an initial, name and mobile, a list
 * of tappable rows and a version footer. The profile is fetched once into the user state, and the
 * rows read it for the KYC suffix and the PIN label. Navigation rows pass a route key to onOpen
 * and the logout row calls onLogout. The password and PIN rows set the dialog state, which decides
 * which dialog composes. Each dialog reports a result text through onDone, which the screen stores
 * in toast while closing the dialog, and a non-null toast shows as an alert until it is dismissed.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.ApiClient
import com.business.goter.data.UserDto
import java.util.Locale
import kotlinx.coroutines.launch

/* ---------- Profile & session ---------- */

@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    onLogout: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Stays null until the fetch below succeeds; every header text and row reads it with a
    // fallback, so the screen can compose before any data arrives.
    var user by remember { mutableStateOf<UserDto?>(null) }
    // Only one dialog can show at a time: the if/else at the bottom composes the password dialog
    // for "pwd", the PIN dialog for "pin", and nothing for null or any other value.
    var dialog by remember { mutableStateOf<String?>(null) } // "pwd" | "pin"
    // One message slot shared by the load error and both dialogs' outcomes; a new message replaces
    // an unread one rather than queueing behind it.
    var toast by remember { mutableStateOf<String?>(null) }
    val primary = MaterialTheme.colorScheme.primary

    // Runs once when the screen enters composition. Any failure leaves user null, so the header
    // falls back to "U", "-" and an empty mobile, and the toast says the profile didn't load.
    LaunchedEffect(Unit) {
        try {
            user = ApiClient.service.me().user
        } catch (e: Exception) {
            toast = "Could not load your profile. Please try again."
        }
    }

    BrandScaffold("Profile", onBack = onBack) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            Column(
                Modifier.fillMaxWidth().background(primary).padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    Modifier.size(72.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // Takes the first character and uppercases it, so a name starting with "k"
                    // shows "K"; a null user or null name shows "U".
                    Text(
                        (user?.name ?: "U").take(1).uppercase(),
                        color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(user?.name ?: "-", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // With no user loaded, the line still shows the "Customer" label and separator,
                // followed by nothing.
                Text(
                    "Customer  ·  ${user?.mobile ?: ""}",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp
                )
            }

            // The suffix is added only when kyc_status is non-null; a status of "pending" would
            // read "KYC verification · PENDING".
            val kyc = user?.kyc_status
            RowItem(
                Icons.Default.VerifiedUser,
                "KYC verification" + (kyc?.let { "  ·  ${it.uppercase()}" } ?: "")
            ) { onOpen("kyc") }
            // These rows hand over only a route key; the caller of onOpen decides what each key
            // opens.
            RowItem(Icons.Default.CardGiftcard, "Refer & earn") { onOpen("referral") }
            RowItem(Icons.Default.ReceiptLong, "Cashback") { onOpen("earnings") }
            RowItem(Icons.Default.History, "Transaction history") { onOpen("history") }
            // Sets the dialog state instead of navigating, so the dialog composes over this
            // screen.
            RowItem(Icons.Default.Password, "Change password") { dialog = "pwd" }
            // The check == true treats a null user or a null has_pin as having no PIN, so the
            // label reads "Set PIN" until a loaded profile says otherwise; both labels open the
            // same dialog.
            RowItem(Icons.Default.Lock, if (user?.has_pin == true) "Change PIN" else "Set PIN") {
                dialog = "pin"
            }
            // This is the one row that sets its own tint; the others use RowItem's default.
            RowItem(Icons.Default.Logout, "Logout", Color(0xFFDC2626)) { onLogout() }

            // A weight inside the Column takes the leftover height, which pushes the version text
            // to the bottom.
            Spacer(Modifier.weight(1f))
            Text(
                "Version 1.0-demo", Modifier.fillMaxWidth().padding(vertical = 18.dp),
                color = Faint, fontSize = 11.sp, textAlign = TextAlign.Center
            )
        }
    }

    // Both callbacks clear the dialog state, and onDone also stores the result text, so the alert
    // appears as the dialog closes.
    if (dialog == "pwd") PasswordDialog({ dialog = null }) { toast = it; dialog = null }
    else if (dialog == "pin") PinDialog({ dialog = null }) { toast = it; dialog = null }

    // Tapping OK or dismissing outside both clear toast, which removes the alert.
    toast?.let {
        AlertDialog(
            onDismissRequest = { toast = null },
            confirmButton = { TextButton(onClick = { toast = null }) { Text("OK") } },
            text = { Text(it) }
        )
    }
}

/**
 * Draws one full-width menu entry with an icon, a label taking the remaining width, a trailing
 * arrow and a divider beneath it.
 */
@Composable
private fun RowItem(icon: ImageVector, text: String, tint: Color = Muted, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the tap target too.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The content description is null because the label text already names the row.
        Icon(icon, null, tint = tint)
        Spacer(Modifier.width(14.dp))
        Text(text, Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color(0xFFCBD5E1))
    }
    // The divider follows the Row, so every item gets a separator, including the last.
    HorizontalDivider(color = Color(0x11000000))
}

/**
 * Its three fields live in remembered state only while the dialog is composed; clearing the dialog
 * state removes it, so each opening starts with empty fields.
 */
@Composable
private fun PasswordDialog(onClose: () -> Unit, onDone: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val cur = remember { mutableStateOf("") }
    val nw = remember { mutableStateOf("") }
    val conf = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = {
                scope.launch {
                    // Compared before any request, so a mismatch never reaches the server; onDone
                    // then closes the dialog with this message.
                    if (nw.value != conf.value) { onDone("Passwords do not match"); return@launch }
                    try {
                        val r = ApiClient.service.changePassword(mapOf(
                            "current_password" to cur.value, "new_password" to nw.value))
                        // ifEmpty replaces only an empty server message, so a message made of
                        // spaces would be shown as it is.
                        onDone(r.message.ifEmpty { "Password updated" })
                    } catch (e: Exception) {
                        // Only HTTP 422 is read as a wrong current password (a 401 would end the
                        // session in ApiClient). Any other HTTP or network failure gets the generic text.
                        onDone(if (e is retrofit2.HttpException && e.code() == 422)
                            "Current password is incorrect" else "Could not update. Check your current password.")
                    }
                }
            }) { Text("Update") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
        title = { Text("Change password") },
        text = {
            Column {
                OutlinedTextField(cur.value, { cur.value = it }, label = { Text("Current password") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(nw.value, { nw.value = it }, label = { Text("New password (min 6)") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(conf.value, { conf.value = it }, label = { Text("Confirm new password") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
            }
        }
    )
}

/**
 * Uses the same remembered-field pattern as PasswordDialog; the scope, onDone and all three states
 * are handed to pinDialogConfirmButton to build the confirm button.
 */
@Composable
private fun PinDialog(onClose: () -> Unit, onDone: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val cur = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }
    val conf = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = pinDialogConfirmButton(scope, onDone, pin, conf, cur),
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
        title = { Text("Change PIN") },
        text = {
            Column {
                // This field is left unfiltered because it may hold either a password or a PIN.
                OutlinedTextField(cur.value, { cur.value = it }, label = { Text("Current password or PIN") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                // Keep only digits, at most four
                OutlinedTextField(pin.value, { pin.value = it.filter { c -> c.isDigit() }.take(4) },
                    label = { Text("New 4-digit PIN") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                // Uses the same filter as the new PIN, so the two compare in the same form; typing
                // "12a345" keeps "1234".
                OutlinedTextField(conf.value, { conf.value = it.filter { c -> c.isDigit() }.take(4) },
                    label = { Text("Confirm new PIN") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
        }
    )
}

/** Checks the new PIN against its confirmation, then asks the backend to set it; onDone gets the outcome. */
internal suspend fun confirmPinChange(onDone: (String) -> Unit, cur: MutableState<String>, pin: MutableState<String>, conf: MutableState<String>) {
    // Length is checked first, so "123" gets this message even when the confirmation matches; when
    // the values come from PinDialog's fields, which keep only digits, a length of 4 means four
    // digits.
    if (pin.value.length != 4) { onDone("PIN must be exactly 4 digits"); return }
    // Reached only with a four-character PIN, so a shorter or different confirmation fails here.
    if (pin.value != conf.value) { onDone("PINs do not match"); return }
    try {
        // Only the new PIN goes to the server with the current credential; the confirmation is
        // checked locally and never sent.
        val r = ApiClient.service.changePin(mapOf(
            "current_password_or_pin" to cur.value, "new_pin" to pin.value))
        // The same empty-message fallback as the password change applies here.
        onDone(r.message.ifEmpty { "PIN updated" })
    } catch (e: Exception) {
        // A 422 means the current password or PIN was rejected. Other failures get
        // the generic text.
        onDone(if (e is retrofit2.HttpException && e.code() == 422)
            "Current password/PIN is incorrect" else "Could not update PIN.")
    }
}
