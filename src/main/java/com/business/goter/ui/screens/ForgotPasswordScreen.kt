/*
 * A two-step password reset held in one composable. While `sent` is null the screen asks for a
 * 10-digit mobile number and requests a code. The PendingLoginOtp that comes back is stored in
 * `sent`, which swaps in the form for the code and the new password. Both network calls go through
 * the local request helper, which sets busy, clears the old error, runs the call in the
 * composition's coroutine scope and turns a thrown exception into the error text shown under
 * either form. The reset call sends the token from the first answer together with the mobile, code
 * and password.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.ApiClient
import com.business.goter.data.PendingLoginOtp
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.apiMessage
import kotlinx.coroutines.launch

/**
 * Forgotten password: a code goes to the mobile number, then that code and a new password reset
 * it. onDismiss leaves once the password has been reset.
 */
@Composable
fun ForgotPasswordScreen(vm: AppViewModel, onBack: () -> Unit, onDismiss: () -> Unit) {
    // Starts from the view model's saved number; the digit filter only applies to later edits, not
    // to this starting value.
    var mobile by remember { mutableStateOf(vm.savedMobile) }
    // Null means no code has been requested. Nothing on this screen sets it back to null, so once
    // a code is sent the mobile number can no longer be edited here.
    var sent by remember { mutableStateOf<PendingLoginOtp?>(null) }
    var otp by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Each request clears the last error first and shows the backend's message when it fails.
    fun request(call: suspend () -> Unit) {
        error = null
        busy = true
        // busy is set before the launch, so the buttons disable at once. It is cleared after the
        // call whether it returned or threw, because the catch does not rethrow.
        scope.launch {
            try { call() } catch (e: Exception) { error = e.apiMessage("Something went wrong. Please try again.") }
            busy = false
        }
    }

    BrandScaffold("Forgot password", onBack) { pad ->
        Column(Modifier.padding(pad).padding(20.dp)) {
            // A local copy is needed because a delegated var cannot be smart-cast, while p can be
            // used as non-null in the else branch.
            val p = sent
            if (p == null) {
                Text("Enter your mobile number and we'll send you a code to reset your password.", color = Faint, fontSize = 13.sp)
                Spacer(Modifier.height(14.dp))
                // Keeps only digits and caps at 10, so pasting "+91 98765-43210" leaves
                // "9198765432".
                OutlinedTextField(mobile, { mobile = it.filter(Char::isDigit).take(10) }, Modifier.fillMaxWidth(), label = { Text("Mobile number") },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                Spacer(Modifier.height(16.dp))
                // The returned PendingLoginOtp is assigned to `sent`, which recomposes into the
                // second form; a failed call leaves `sent` null and shows the error instead.
                Button({ request { sent = ApiClient.service.forgotPassword(mapOf("mobile" to mobile)) } }, Modifier.fillMaxWidth(), enabled = !busy && mobile.length == 10) { Text("Send code") }
            } else {
                // Prefers the backend's message, then the masked number, then the number as typed.
                Text(p.message ?: "Code sent to ${p.masked ?: mobile}", color = Faint, fontSize = 13.sp)
                if (p.testMode) Text("Test mode — use 123456", color = Color(0xFF2563EB), fontSize = 12.sp)
                Spacer(Modifier.height(14.dp))
                OutlinedTextField(otp, { otp = it.filter(Char::isDigit).take(6) }, Modifier.fillMaxWidth(), label = { Text("6-digit code") },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
                Spacer(Modifier.height(10.dp))
                // The password is taken as typed; its only check is the length of 8 or more that
                // enables the button.
                OutlinedTextField(pass, { pass = it }, Modifier.fillMaxWidth(), label = { Text("New password (min 8)") },
                    singleLine = true, visualTransformation = PasswordVisualTransformation())
                Spacer(Modifier.height(16.dp))
                Button({
                    // onDismiss sits inside the request after resetPassword, so it runs only if
                    // the reset returned without throwing; otherwise the error is shown and the
                    // form stays.
                    request { ApiClient.service.resetPassword(mapOf("mobile" to mobile, "token" to p.token.orEmpty(), "otp" to otp, "password" to pass)); onDismiss() }
                }, Modifier.fillMaxWidth(), enabled = !busy && otp.length == 6 && pass.length >= 8) { Text("Reset password") }
            }
            // One error line serves both steps and is cleared when the next request starts.
            error?.let { Spacer(Modifier.height(12.dp)); Text(it, color = Color(0xFFDC2626), fontSize = 12.sp) }
        }
    }
}
