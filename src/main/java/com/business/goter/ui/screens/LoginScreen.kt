/*
 * Builds the sign-in screen: a gradient brand header above a white card whose form is drawn by
 * LoginScreenContent, plus a dialog for typing a login OTP. The form state (mobile, password, PIN,
 * PIN toggle and the show flag) is created once in LoginScreen and handed down as MutableState
 * objects, so the card and submitLogin read and write the same values. On first composition the
 * screen either runs the biometric prompt or moves focus to a field and opens the keyboard.
 * Results come back through AppViewModel callbacks, and onLoggedIn runs only when a callback
 * reports success or unlockWithBiometric calls it. Field and BasicField are shared input building
 * blocks.
 */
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
import androidx.compose.runtime.MutableState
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

/**
 * Form state lives in remember, so it survives recomposition but is rebuilt if this composable
 * leaves and re-enters composition; onForgot and onRegister are only forwarded to
 * LoginScreenContent.
 */
@Composable
fun LoginScreen(vm: AppViewModel, onLoggedIn: () -> Unit, onForgot: () -> Unit, onRegister: () -> Unit) {
    // vm.savedMobile is read once at first composition; later changes to it do not refill the
    // field.
    val mobile = remember { mutableStateOf(vm.savedMobile) }
    val password = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }
    // usePin decides whether submitLogin takes the PIN branch or the password branch.
    val usePin = remember { mutableStateOf(false) }
    var termsAccepted by remember { mutableStateOf(false) }
    val keepSignedIn = vm.keepSignedIn
    val show = remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // activity is null when the context is not a FragmentActivity, and runBiometric then returns
    // without prompting.
    val activity = ctx as? FragmentActivity
    val bioAvailable = remember { BiometricAuth.isAvailable(ctx) }
    val primary = MaterialTheme.colorScheme.primary
    // The gradient runs from primary at the top to primary blended 28% toward black at the bottom.
    val heroBrush = Brush.verticalGradient(listOf(primary, lerp(primary, Color.Black, 0.28f)))
    // The branding app_name wins when branding is present, otherwise vm.appName is used.
    val appLabel = vm.branding?.app_name ?: vm.appName
    val brandLogo = vm.branding?.logo
    // Only the exact string "otp" turns on OTP mode; any other value, including null, uses the
    // password or PIN flow.
    val isOtpMode = vm.loginMode == "otp"

    // Focus handling: plain login prefers the password field when a
    // mobile number is already prefilled.
    val mobileFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // On open: pop the biometric prompt first when it's enabled; otherwise
    // auto-focus the next empty field and bring the keyboard up explicitly.
    LaunchedEffect(Unit) {
        // All three must hold for the prompt; if any is false the focus-and-keyboard path runs
        // instead.
        if (vm.hasSavedSession && vm.biometricEnabled && bioAvailable) {
            runBiometric(activity, appLabel, vm, onLoggedIn)
        } else {
            delay(300)
            // requestFocus throws when the requester is not yet attached to a composed field, so
            // the catch swallows that and the keyboard is still shown; a mobile under 10
            // characters gets focus, so a prefilled 10-digit number sends focus to the password
            // field.
            try {
                (if (mobile.value.length < 10) mobileFocus else passwordFocus).requestFocus()
            } catch (_: Throwable) {
            }
            keyboardController?.show()
        }
    }

    // Auto-scrolls to the end only when the scroll range grows.
    val scroll = rememberScrollState()
    // -1 marks that no measured range has been seen, so the first real value is only recorded and
    // never triggers a scroll.
    var prevMax by remember { mutableStateOf(-1) }
    // Keyed on maxValue, so the effect restarts each time the content height changes.
    LaunchedEffect(scroll.maxValue) {
        val max = scroll.maxValue
        if (max == Int.MAX_VALUE) return@LaunchedEffect  // not laid out yet
        // Example: an error line grows the range from 0 to 240, so it scrolls to 240; shrinking
        // from 240 back to 0 only records 0.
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
                    // A non-blank logo URL is loaded; otherwise the first letter of appLabel is
                    // shown uppercased, and an empty label shows nothing.
                    if (!brandLogo.isNullOrBlank()) {
                        AsyncImage(model = brandLogo, contentDescription = appLabel, modifier = Modifier.size(34.dp))
                    } else {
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
            // The surface around this call is shifted up 18dp so its rounded top overlaps the
            // hero; every piece of form state is passed through so LoginScreenContent shares it
            // with submitLogin.
            LoginScreenContent(vm, bioAvailable, primary, activity, appLabel, onLoggedIn, isOtpMode, keyboardController, heroBrush,
                usePin, mobile, mobileFocus, passwordFocus, pin, password, onForgot, show, keepSignedIn, onRegister)
        }
    }

    // OTP modal — shown while a login OTP is pending.
    vm.pendingLoginOtp?.let { pending ->
        var otp by remember(pending.token) { mutableStateOf("") }
        // otp is keyed on pending.token, so a new pending OTP starts with an empty field;
        // dismissing the dialog or pressing Cancel both call cancelLoginOtp.
        AlertDialog(
            onDismissRequest = { vm.cancelLoginOtp() },
            shape = RoundedCornerShape(18.dp),
            title = { Text("Enter OTP") },
            text = {
                Column {
                    // The server message is preferred, then the masked number, then the words
                    // "your number".
                    Text(pending.message ?: "OTP sent to ${pending.masked ?: "your number"}",
                        color = Faint, fontSize = 13.sp)
                    if (pending.testMode) {
                        Spacer(Modifier.height(4.dp))
                        Text("Test mode — use 123456", color = primary, fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(Modifier.height(12.dp))
                    // Input keeps digits only and at most six, so pasting "12-34 567" becomes
                    // "123456".
                    OutlinedTextField(
                        value = otp,
                        onValueChange = { otp = it.filter { c -> c.isDigit() }.take(6) },
                        singleLine = true, label = { Text("6-digit OTP") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)
                    )
                    // otpError is drawn under the field only while it is non-null.
                    vm.otpError?.let { Spacer(Modifier.height(8.dp)); Text(it, color = Color(0xFFDC2626), fontSize = 12.sp) }
                }
            },
            confirmButton = {
                Button(onClick = { vm.verifyLoginOtp(otp) { ok -> if (ok) onLoggedIn() } },
                    enabled = !vm.loading && otp.length >= 4) {
                    // The button is enabled only while vm.loading is false and otp has at least 4
                    // digits; onLoggedIn runs only when verifyLoginOtp reports ok.
                    OtpVerifyButtonLabel(vm)
                }
            },
            dismissButton = { TextButton(onClick = { vm.cancelLoginOtp() }) { Text("Cancel") } }
        )
    }
}

// The keyboard's Done and Go actions call this directly and ignore whether the button is enabled,
// so the length and blank checks here are the real guard. Keep them in step with canSubmit in
// LoginScreenContent.
internal fun submitLogin(vm: AppViewModel, isOtpMode: Boolean, mobile: MutableState<String>, usePin: MutableState<Boolean>, pin: MutableState<String>, onLoggedIn: () -> Unit, password: MutableState<String>) {
    // The previous error is cleared first, even when the checks below then send nothing.
    vm.clearLoginError()
    // OTP mode is checked before usePin, so the PIN toggle has no effect in OTP mode; input that
    // fails its branch's checks is a silent no-op.
    when {
        // The callback is empty because the OTP dialog is driven by vm.pendingLoginOtp, which
        // appears once it is set.
        isOtpMode -> if (mobile.value.length >= 10) vm.sendLoginOtp(mobile.value) { }
        // A PIN must be exactly 4 characters; a failed PIN login empties the PIN so the user
        // retypes it.
        usePin.value -> if (mobile.value.length >= 10 && pin.value.length == 4) vm.loginPin(mobile.value, pin.value) { ok -> if (ok) onLoggedIn() else pin.value = "" }
        else -> if (mobile.value.length >= 10 && password.value.isNotBlank()) vm.login(mobile.value, password.value) { ok -> if (ok) onLoggedIn() }
    }
}

/** Shows the biometric prompt and unlocks the saved session on success. */
internal fun runBiometric(activity: FragmentActivity?, appLabel: String, vm: AppViewModel, onLoggedIn: () -> Unit) {
    // Without a FragmentActivity no prompt is shown and no error is set.
    if (activity == null) return
    // Errors from the prompt go to setLoginError; on success onLoggedIn is handed to
    // unlockWithBiometric, which decides when to call it.
    BiometricAuth.authenticate(activity, "Unlock $appLabel", "Confirm it's you to continue",
        onSuccess = { vm.unlockWithBiometric(onLoggedIn) },
        onError = { vm.setLoginError(it) })
}

/**
 * Small translucent white pill with an emoji and label, used for the three feature chips in the
 * header.
 */
@Composable
private fun HeroChip(emoji: String, label: String) {
    Row(Modifier.clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.16f)).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, fontSize = 12.sp); Spacer(Modifier.width(5.dp)); Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Caption drawn above an input, with a 6dp gap below it.
 */
@Composable
fun Label(text: String) { Text(text, color = Faint, fontSize = 11.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(bottom = 6.dp)) }

/**
 * Bordered input frame: hasError switches to a 1.5dp red border and a red icon, otherwise a 1dp
 * light border and the primary tint.
 */
@Composable
internal fun Field(
    icon: ImageVector, primary: Color, hasError: Boolean = false, prefix: String? = null,
    trailingIcon: @Composable (() -> Unit)? = null, onClick: () -> Unit = {},
    fieldContent: @Composable () -> Unit,
) {
    val border = if (hasError) BorderStroke(1.5.dp, Color(0xFFDC2626)) else BorderStroke(1.dp, Color(0xFFE7ECF3))
    // The whole row is clickable with no ripple and runs onClick; end padding drops to 2dp when a
    // trailing icon is present, otherwise it is 14dp.
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(13.dp)).background(Color(0xFFF7F9FC))
            .border(border, RoundedCornerShape(13.dp))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            .padding(start = 14.dp, end = if (trailingIcon != null) 2.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon, null,
            tint = if (hasError) Color(0xFFDC2626) else primary,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(10.dp))
        // The prefix text and its 8dp gap appear between the icon and the content only when prefix
        // is non-null.
        prefix?.let {
            Text(
                it,
                color = Muted,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(8.dp))
        }
        // weight(1f) gives the content all width left over, which keeps the trailing icon at the
        // right edge.
        Box(Modifier.weight(1f)) { fieldContent() }
        trailingIcon?.invoke()
    }
}

/**
 * Borderless single-line field meant to sit inside Field.
 */
@Composable
internal fun BasicField(
    value: String, onValueChange: (String) -> Unit, hint: String, keyboardType: KeyboardType,
    visualTransformation: VisualTransformation = VisualTransformation.None, enabled: Boolean = true,
    imeAction: ImeAction = ImeAction.Next,
    onDone: () -> Unit = {}, onNext: (() -> Unit)? = null, modifier: Modifier = Modifier
) {
    // Go and Done both call onDone; Next calls onNext when given, otherwise defaultKeyboardAction
    // moves focus onward. The hint is drawn only while value is empty, under the same box as the
    // text, and the 14dp vertical padding sets the field's height.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        textStyle = TextStyle(Ink, 15.sp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onGo = { onDone() }, onDone = { onDone() }, onNext = { onNext?.invoke() ?: defaultKeyboardAction(ImeAction.Next) }),
        singleLine = true,
        visualTransformation = visualTransformation,
        decorationBox = { inner -> Box(Modifier.fillMaxWidth().padding(vertical = 14.dp)) { if (value.isEmpty()) Text(hint, color = Faint, fontSize = 15.sp); inner() } }
    )
}
