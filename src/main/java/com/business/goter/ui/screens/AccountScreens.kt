/*
 * Four account screens, each with a back button that pops the navigation stack. KycScreen fetches
 * the user itself on every entry, while ReferralScreen reuses the view model's user and loads it
 * only when it is missing. ComplaintsScreen posts the form and shows the backend's success or
 * error text below it. ContactScreen reads the support number from the branding the view model
 * already holds.
 */
package com.business.goter.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.business.goter.data.ApiClient
import com.business.goter.data.RaiseComplaintRequest
import com.business.goter.data.UserDto
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.apiMessage
import kotlinx.coroutines.launch

/** The signed-in user's KYC status, as the backend holds it. */
@Composable
fun KycScreen(nav: NavHostController) {
    var user by remember { mutableStateOf<UserDto?>(null) }
    // Runs once when the screen enters; a failed call leaves user null, so the status shows "-"
    // and the explanation line below is hidden.
    LaunchedEffect(Unit) { try { user = ApiClient.service.me().user } catch (e: Exception) { } }
    BrandScaffold("KYC verification", onBack = { nav.popBackStack() }) { pad ->
        Column(Modifier.padding(pad).padding(20.dp)) {
            val status = user?.kyc_status
            Text("KYC status", color = Faint, fontSize = 13.sp)
            // Only the exact value "verified" is green; anything else, e.g. "pending" shown as
            // "PENDING", is amber.
            Text(status?.uppercase() ?: "-", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                color = if (status == "verified") Color(0xFF16A34A) else Color(0xFFD97706))
            Spacer(Modifier.height(8.dp))
            if (status != null) Text(if (status == "verified") "Your KYC is complete." else "Your KYC is not verified yet.", color = Muted, fontSize = 14.sp)
        }
    }
}

/**
 * Refer & earn: the user's referral code and a share sheet for it. Registration asks for the
 * referrer's mobile number, so that number is the code.
 */
@Composable
fun ReferralScreen(model: AppViewModel, name: String, nav: NavHostController) {
    val ctx = LocalContext.current
    // loadMe ignores failures, so me can stay null; the code is then empty and sharing stays
    // disabled.
    LaunchedEffect(Unit) { if (model.me == null) model.loadMe() }
    val code = model.me?.mobile.orEmpty()
    BrandScaffold("Refer & earn", onBack = { nav.popBackStack() }) { pad ->
        Column(Modifier.padding(pad).padding(20.dp)) {
            Text("Invite friends to $name. They enter your code as the referral mobile when they sign up.", color = Muted, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            Text("Your referral code", color = Faint, fontSize = 13.sp)
            Text(code.ifEmpty { "-" }, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = Ink)
            Spacer(Modifier.height(16.dp))
            Button({
                // A plain-text share intent wrapped in a chooser, so the user picks the app; the
                // message embeds the app name and the code.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Join me on $name! Use my referral code $code when you sign up.")
                ctx.startActivity(Intent.createChooser(send, "Share referral code"))
            }, Modifier.fillMaxWidth(), enabled = code.isNotEmpty()) { Text("Share code") }
        }
    }
}

/** Raises a complaint with support and shows the backend's answer. */
@Composable
fun ComplaintsScreen(nav: NavHostController) {
    var subject by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var answer by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    BrandScaffold("Complaints", onBack = { nav.popBackStack() }) { pad ->
        Column(Modifier.padding(pad).padding(20.dp)) {
            OutlinedTextField(subject, { subject = it }, Modifier.fillMaxWidth(), label = { Text("Subject") }, singleLine = true)
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(message, { message = it }, Modifier.fillMaxWidth().height(120.dp), label = { Text("Describe the issue") })
            Spacer(Modifier.height(16.dp))
            // At least five characters after trimming, as the transaction complaint dialog asks.
            Button({
                // Clears the last outcome and disables the button until the call returns, so a
                // second tap cannot send a duplicate.
                answer = null; error = null; busy = true
                scope.launch {
                    try {
                        // A blank subject is sent as "General"; the message goes trimmed, so what
                        // is sent matches what the length check measured.
                        val r = ApiClient.service.raiseComplaint(RaiseComplaintRequest(subject.trim().ifEmpty { "General" }, message.trim()))
                        // The fields are cleared only on success; a refusal with an empty message
                        // falls back to a generic text.
                        if (r.success) { answer = r.message; subject = ""; message = "" } else error = r.message.ifEmpty { "Could not submit." }
                    } catch (e: Exception) {
                        // An HTTP error shows the message field of the backend's error body; a
                        // network failure or an unreadable body shows the fallback.
                        error = e.apiMessage("Network error. Try again.")
                    }
                    // Reached after either branch, so the button is enabled again whether the call
                    // worked or not.
                    busy = false
                }
            }, Modifier.fillMaxWidth(), enabled = !busy && message.trim().length >= 5) { Text("Submit") }
            answer?.let { Spacer(Modifier.height(12.dp)); Text(it, color = Color(0xFF16A34A), fontSize = 13.sp) }
            error?.let { Spacer(Modifier.height(12.dp)); Text(it, color = Color(0xFFDC2626), fontSize = 13.sp) }
        }
    }
}

/** The support number from branding, with a button that opens the dialer on it. */
@Composable
fun ContactScreen(model: AppViewModel, nav: NavHostController) {
    val ctx = LocalContext.current
    // Branding is Compose state in the view model, so the number appears as soon as loadBranding's
    // answer arrives; before that the screen shows the no-number text.
    val phone = model.branding?.support_phone
    BrandScaffold("Contact us", onBack = { nav.popBackStack() }) { pad ->
        Column(Modifier.padding(pad).padding(20.dp)) {
            Text("Customer support", color = Faint, fontSize = 13.sp)
            if (phone.isNullOrBlank()) Text("No support number is available right now.", color = Muted, fontSize = 14.sp)
            else {
                Text(phone, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Ink)
                Spacer(Modifier.height(16.dp))
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Button({ ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))) }, Modifier.fillMaxWidth()) { Text("Call support") }
            }
        }
    }
}
