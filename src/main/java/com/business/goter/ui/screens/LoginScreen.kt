package com.business.goter.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import coil.compose.AsyncImage
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.BiometricAuth
import kotlinx.coroutines.delay

@Composable
fun LoginScreen(vm: AppViewModel, onLoggedIn: () -> Unit, onForgot: () -> Unit, onRegister: () -> Unit) {
    // vm.savedMobile is read only on the first composition. Later changes to it do not overwrite
    // what the user typed.
    var mobile by remember { mutableStateOf(vm.savedMobile) }
    var password by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var usePin by remember { mutableStateOf(false) }
    var termsAccepted by remember { mutableStateOf(false) }
    var keepSignedIn by remember { mutableStateOf(true) }
    val ctx = LocalContext.current
    val activity = ctx as? FragmentActivity
    // This is checked once for the lifetime of this screen. A change in biometric availability
    // while the screen is open is not picked up.
    val bioAvailable = remember { BiometricAuth.isAvailable(ctx) }
    val primary = MaterialTheme.colorScheme.primary
    // The second stop is 28% of the way from primary to black, so the hero darkens toward its
    // bottom edge.
    val hero = lerp(primary, Color.Black, 0.28f)
    val heroBrush = Brush.verticalGradient(listOf(primary, hero))
    // A branding app_name takes precedence over vm.appName. This label feeds the header, the logo
    // fallback and the biometric prompt title.
    val appLabel = vm.branding?.app_name ?: vm.appName
    val brandLogo = vm.branding?.logo
    val isOtpMode = vm.loginMode == "otp"

    // Focus handling: plain login prefers the password field when a
    // mobile number is already prefilled.
    val mobileFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // The keyboard's Done and Go actions call this directly and ignore whether the button is
    // enabled, so the length and blank checks here are the real guard. Keep them in step with
    // canSign below.
    fun submit() {
        // The old error is cleared first, because loginError also drives the red border on every
        // field.
        vm.clearLoginError()
        when {
            // The callback is empty because the OTP dialog is driven by vm.pendingLoginOtp, which
            // appears below once it is set.
            isOtpMode -> if (mobile.length >= 10) vm.sendLoginOtp(mobile) { }
            // A failed PIN clears the field, so a new 4-digit entry is needed before Sign In is
            // enabled again.
            usePin -> if (mobile.length >= 10 && pin.length == 4) vm.loginPin(mobile, pin) { ok -> if (ok) onLoggedIn() else pin = "" }
            else -> if (mobile.length >= 10 && password.isNotBlank()) vm.login(mobile, password) { ok -> if (ok) onLoggedIn() }
        }
    }

    /** Shows the biometric prompt and unlocks the saved session on success. */
    fun runBiometric() {
        // Only a FragmentActivity can host the biometric prompt. With any other context this
        // returns without a prompt or an error.
        if (activity == null) return
        BiometricAuth.authenticate(activity, "Unlock $appLabel", "Confirm it's you to continue",
            onSuccess = { vm.unlockWithBiometric(onLoggedIn) },
            onError = { vm.setLoginError(it) })
    }

    // On open: pop the biometric prompt first when it's enabled; otherwise
    // auto-focus the next empty field and bring the keyboard up explicitly.
    LaunchedEffect(Unit) {
        // In the biometric branch nothing is focused and the keyboard is not shown. The prompt is
        // the only thing raised on open.
        if (vm.hasSavedSession && vm.biometricEnabled && bioAvailable) {
            runBiometric()
        } else {
            // This wait lets the first layout attach the focus requesters before requestFocus. If
            // a requester is still unattached the call throws, and the catch ignores it so the
            // screen still opens.
            delay(300)
            try {
                (if (mobile.length < 10) mobileFocus else passwordFocus).requestFocus()
            } catch (_: Throwable) {
            }
            keyboardController?.show()
        }
    }

    // Auto-scrolls to the end only when the scroll range grows.
    val scroll = rememberScrollState()
    // -1 means nothing has been measured yet, so the first real maxValue is only recorded and
    // never scrolled to.
    var prevMax by remember { mutableStateOf(-1) }
    LaunchedEffect(scroll.maxValue) {
        val max = scroll.maxValue
        if (max == Int.MAX_VALUE) return@LaunchedEffect  // not laid out yet
        // This scrolls only when the content gets taller, such as when the error text appears.
        // Shrinking or an unchanged range leaves the user's position alone.
        if (prevMax >= 0 && max > prevMax) {
            scroll.animateScrollTo(max)
        }
        prevMax = max
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(scroll).background(Color(0xFFF4F6FB))) {
        // Brand hero
        Column(Modifier.fillMaxWidth().background(heroBrush).padding(start = 24.dp, end = 24.dp, top = 40.dp, bottom = 30.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(Color.White.copy(alpha = 0.18f)), contentAlignment = Alignment.Center) {
                    if (!brandLogo.isNullOrBlank()) {
                        AsyncImage(model = brandLogo, contentDescription = appLabel, modifier = Modifier.size(34.dp))
                    } else {
                        // With no logo, the first letter of the label is shown. An empty label
                        // gives an empty badge.
                        Text(appLabel.take(1).uppercase(), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.width(11.dp))
                Column {
                    Text(appLabel, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text(vm.branding?.tagline ?: "Recharge · Bills · Payments", color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
                }
            }
            Spacer(Modifier.height(22.dp))
            Text("Welcome back 👋", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text("Sign in to recharge, pay bills & more", color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                HeroChip("📱", "Recharge"); HeroChip("🧾", "Bills"); HeroChip("🎁", "Rewards")
            }
        }

        // White card
        Surface(modifier = Modifier.fillMaxWidth().offset(y = (-18).dp), shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp), color = Color.White) {
            Column(Modifier.padding(24.dp)) {
                Text("Sign in", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1F2430))
                Spacer(Modifier.height(4.dp))
                if (isOtpMode) {
                    Text("We'll send a one-time password to your mobile number", color = Color(0xFF6B7280), fontSize = 12.sp)
                    Spacer(Modifier.height(18.dp))
                } else {
                    Text("Use your mobile number, PIN or password", color = Color(0xFF6B7280), fontSize = 12.sp)
                    Spacer(Modifier.height(14.dp))
                    // Segmented tabs (password / PIN)
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Color(0xFFF1F2F8)).padding(3.dp)) {
                        SegTab("Password", selected = !usePin, activeColor = primary, modifier = Modifier.weight(1f)) { usePin = false }
                        SegTab("PIN", selected = usePin, activeColor = primary, modifier = Modifier.weight(1f)) { usePin = true }
                    }
                    Spacer(Modifier.height(18.dp))
                }
                Label("MOBILE NUMBER")
                Field(Icons.Default.PhoneAndroid, primary, error = vm.loginError != null, hint = "Enter mobile no.") {
                    // Non-digits are stripped before the 10-digit cap, so every length >= 10 check
                    // means exactly 10. A paste of "+91 9876543210" keeps only the first ten
                    // digits: "9198765432".
                    BasicField(mobile, { mobile = it.filter { c -> c.isDigit() }.take(10) }, "", KeyboardType.Phone,
                        onDone = { submit() },
                        onNext = { runCatching { passwordFocus.requestFocus() }; keyboardController?.show() },
                        modifier = Modifier.focusRequester(mobileFocus))
                }
                Spacer(Modifier.height(14.dp))

                if (isOtpMode) {
                    // No password field at all — mobile number only.
                    Spacer(Modifier.height(18.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("OTP mode — no password needed", color = Color(0xFF6B7280), fontSize = 11.sp)
                        // The weighted spacer pushes the Create account button to the right edge.
                        Spacer(Modifier.weight(1f))
                        TextButton(onClick = onRegister) {
                            Text("Create account", color = primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                } else if (usePin) {
                    Label("PIN")
                    Field(Icons.Default.Lock, primary, error = vm.loginError != null, hint = "Enter 4-digit PIN") {
                        BasicField(pin, { pin = it.filter { c -> c.isDigit() }.take(4) }, "", KeyboardType.NumberPassword,
                            visualTransformation = PasswordVisualTransformation(),
                            onDone = { submit() })
                    }
                    Spacer(Modifier.height(14.dp))
                    // Keep signed in
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { keepSignedIn = !keepSignedIn }) {
                        Checkbox(checked = keepSignedIn, onCheckedChange = { keepSignedIn = it })
                        Text("Keep me signed in", color = Color(0xFF6B7280), fontSize = 11.sp)
                    }
                } else {
                    Label("PASSWORD")
                    Field(Icons.Default.Lock, primary, error = vm.loginError != null, hint = "Enter password") {
                        BasicField(password, { password = it }, "", KeyboardType.Password,
                            visualTransformation = PasswordVisualTransformation(),
                            onDone = { submit() },
                            modifier = Modifier.focusRequester(passwordFocus))
                    }
                    Spacer(Modifier.height(14.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { keepSignedIn = !keepSignedIn }) {
                        Checkbox(checked = keepSignedIn, onCheckedChange = { keepSignedIn = it })
                        Text("Keep me signed in", color = Color(0xFF6B7280), fontSize = 11.sp)
                    }
                }

                if (vm.loginError != null) {
                    Spacer(Modifier.height(10.dp))
                    // vm.loginError is read again here and can't be smart-cast, so the fallback
                    // keeps the Text argument non-null.
                    Text(vm.loginError ?: "", color = Color(0xFFB42318), fontSize = 12.sp)
                }
                Spacer(Modifier.height(18.dp))

                // Biometric quick-unlock — only when enabled and a session is saved.
                if (vm.hasSavedSession && vm.biometricEnabled && bioAvailable) {
                    OutlinedButton(onClick = { runBiometric() },
                        enabled = !vm.loading, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(13.dp)) {
                        Icon(Icons.Default.Fingerprint, null, tint = primary, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("Use biometric", color = primary, fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(Modifier.height(14.dp))
                }

                // Sign in button
                val canSign = !vm.loading && mobile.length >= 10 && when {
                    isOtpMode -> true
                    usePin -> pin.length == 4
                    else -> password.isNotBlank()
                }
                Button(
                    onClick = { submit() },
                    enabled = canSign,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(13.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary, disabledContainerColor = primary.copy(alpha = 0.5f), disabledContentColor = Color.White)
                ) {
                    // While loading, the button is disabled through canSign and shows a spinner
                    // instead of the label.
                    if (vm.loading) { CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.2.dp); Spacer(Modifier.width(8.dp)); Text("Signing in...", fontWeight = FontWeight.Bold) }
                    else Text(if (isOtpMode) "Send OTP" else "Sign In", fontWeight = FontWeight.Bold)
                }

                if (!isOtpMode) {
                    Spacer(Modifier.height(18.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        TextButton(onClick = onForgot) { Text("Forgot password?", color = primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }
                        Text("·", color = Color(0xFF9CA3AF), fontSize = 11.sp)
                        TextButton(onClick = onRegister) { Text("Create account", color = primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }
                    }
                }
                Spacer(Modifier.height(16.dp))
                Text("🔒 256-bit encrypted · Safe & secure", color = Color(0xFF9CA3AF), fontSize = 11.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            }
        }
    }

    // OTP modal — shown while a login OTP is pending.
    vm.pendingLoginOtp?.let { pending ->
        var otp by remember(pending.token) { mutableStateOf("") }
        // The otp state above is keyed on pending.token, so a newly issued OTP starts with an
        // empty field.
        AlertDialog(
            onDismissRequest = { vm.cancelLoginOtp() },
            shape = RoundedCornerShape(18.dp),
            title = { Text("Enter OTP") },
            text = {
                Column {
                    Text(pending.message ?: "OTP sent to ${pending.masked ?: "your number"}",
                        color = Color(0xFF64748B), fontSize = 13.sp)
                    if (pending.testMode) {
                        Spacer(Modifier.height(4.dp))
                        Text("Test mode — use 123456", color = primary, fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(Modifier.height(12.dp))
                    // Input is kept to digits only and capped at 6. Verify enables from 4 digits,
                    // which is a looser check than the field's cap.
                    OutlinedTextField(
                        value = otp,
                        onValueChange = { otp = it.filter { c -> c.isDigit() }.take(6) },
                        singleLine = true, label = { Text("6-digit OTP") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)
                    )
                    // The dialog shows otpError, which is separate from loginError on the card
                    // behind it.
                    vm.otpError?.let { Spacer(Modifier.height(8.dp)); Text(it, color = Color(0xFFDC2626), fontSize = 12.sp) }
                }
            },
            confirmButton = {
                Button(onClick = { vm.verifyLoginOtp(otp) { ok -> if (ok) onLoggedIn() } },
                    enabled = !vm.loading && otp.length >= 4) {
                    Text(if (vm.loading) "Verifying..." else "Verify", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(onClick = { vm.cancelLoginOtp() }) { Text("Cancel") } }
        )
    }
}

@Composable
private fun HeroChip(emoji: String, label: String) {
    Row(Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.16f)).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, fontSize = 12.sp); Spacer(Modifier.width(5.dp)); Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun SegTab(label: String, selected: Boolean, activeColor: Color, modifier: Modifier, onClick: () -> Unit) {
    // Clipping comes before the background so the white fill is rounded. Clickable comes before
    // padding so the whole padded tab responds to taps.
    Box(modifier.clip(RoundedCornerShape(9.dp)).background(if (selected) Color.White else Color.Transparent).clickable(onClick = onClick).padding(vertical = 9.dp), contentAlignment = Alignment.Center) {
        Text(label, color = if (selected) activeColor else Color(0xFF64748B), fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
    }
}

@Composable
fun Label(text: String) { Text(text, color = Color(0xFF64748B), fontSize = 11.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(bottom = 6.dp)) }

@Composable
private fun Field(
    icon: ImageVector, color: Color, error: Boolean = false, hint: String? = null,
    trailing: @Composable (() -> Unit)? = null, onClick: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The error border is both thicker and red, so the error state changes the outline's width as
    // well as its colour.
    val border = if (error) BorderStroke(1.5.dp, Color(0xFFDC2626)) else BorderStroke(1.dp, Color(0xFFE7ECF3))
    // Taps on the row itself go to onClick without a ripple. The end padding shrinks to 2dp when a
    // trailing slot is present.
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(13.dp)).background(Color(0xFFF7F9FC))
            .border(border, RoundedCornerShape(13.dp))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            .padding(start = 14.dp, end = if (trailing != null) 2.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon, null,
            tint = if (error) Color(0xFFDC2626) else color,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(10.dp))
        // The hint is fixed text placed before the input, not a placeholder, so it stays visible
        // while typing. BasicField's own placeholder shows only when the value is empty.
        hint?.let {
            Text(
                it,
                color = Color(0xFF475569),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(8.dp))
        }
        // The weight gives the input all the width left over after the icon, the hint and any
        // trailing content.
        Box(Modifier.weight(1f)) { content() }
        trailing?.invoke()
    }
}

@Composable
private fun BasicField(
    value: String, onValueChange: (String) -> Unit, hint: String, keyboardType: KeyboardType,
    visualTransformation: VisualTransformation = VisualTransformation.None, enabled: Boolean = true,
    imeAction: ImeAction = ImeAction.Next,
    onDone: () -> Unit = {}, onNext: (() -> Unit)? = null, modifier: Modifier = Modifier
) {
    // Go and Done both call onDone. Next uses the caller's handler if there is one, otherwise the
    // default focus move. The imeAction defaults to Next, so fields without onNext just advance
    // focus.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        textStyle = TextStyle(Color(0xFF0F172A), 15.sp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onGo = { onDone() }, onDone = { onDone() }, onNext = { onNext?.invoke() ?: defaultKeyboardAction(ImeAction.Next) }),
        singleLine = true,
        visualTransformation = visualTransformation,
        decorationBox = { inner -> Box(Modifier.fillMaxWidth().padding(vertical = 14.dp)) { if (value.isEmpty()) Text(hint, color = Color(0xFF64748B), fontSize = 15.sp); inner() } }
    )
}
