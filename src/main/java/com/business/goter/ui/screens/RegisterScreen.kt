/*
 * Draws a branded sign-up screen with Jetpack Compose and turns its input into a call to
 * AppViewModel.register. RegisterScreen keeps each field in a remembered MutableState and hands
 * the same holders to submitRegistration and ReferrerFieldContent, so writes from any of them land
 * in one shared form state. submitRegistration checks the fields in a fixed order and stops at the
 * first failure with a message. If every check passes, it routes the register callback to onEnter,
 * to the success panel through doneMsg, or to the error banner. RegLabel and RegField draw the
 * caption and the bordered row around each input, and RegBasicField is the bare single-line text
 * field with its hint.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.business.goter.ui.AppViewModel

/**
 * Registration form: full name, mobile (+91 prefix), email, password,
 * confirm password and an optional referral mobile. On success calls
 * onEnter; a message-only result shows a confirmation panel instead.
 */
@Composable
fun RegisterScreen(vm: AppViewModel, onBack: () -> Unit, onEnter: () -> Unit) {
    // Each holder is kept as a value so it can be passed to the helpers. The delegated var gives
    // this composable plain reads and writes of the same state. remember keeps these values across
    // recompositions.
    val nameState = remember { mutableStateOf("") }; var name by nameState
    val mobileState = remember { mutableStateOf("") }; var mobile by mobileState
    val emailState = remember { mutableStateOf("") }; var email by emailState
    val passState = remember { mutableStateOf("") }; var pass by passState
    val confirmState = remember { mutableStateOf("") }; var confirm by confirmState
    val refState = remember { mutableStateOf("") }; var ref by refState
    // One toggle drives the masking of both password fields.
    var show by remember { mutableStateOf(false) }
    // Holds a local validation or register message. When it is null, the banner falls back to
    // vm.registerError.
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    // Set only by the needOtp branch of submitRegistration. Any non-null value replaces the whole
    // form with the success panel.
    val doneMsgState = remember { mutableStateOf<String?>(null) }; var doneMsg by doneMsgState

    val primary = MaterialTheme.colorScheme.primary
    // Runs from the theme primary at the top to primary blended 28% toward black at the bottom. It
    // is reused for the hero, the enabled submit button and the panel's back button.
    val heroBrush = Brush.verticalGradient(listOf(primary, lerp(primary, Color.Black, 0.28f)))
    // Server branding wins when its app_name is non-null; otherwise the view model's own name is
    // shown.
    val appName = vm.branding?.app_name ?: vm.appName
    val logo = vm.branding?.logo

    // The outer column scrolls, so the lower fields and the button stay reachable when the screen
    // height is short.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(Color(0xFFF4F6FB))
    ) {
        // ── branded gradient hero ──
        Column(
            Modifier
                .fillMaxWidth()
                .background(heroBrush)
                .padding(start = 20.dp, top = 34.dp, end = 20.dp, bottom = 26.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The header back button, the panel's "Back to login" button and the Sign in link
                // all call onBack.
                Box(
                    Modifier.size(38.dp).clip(RoundedCornerShape(12.dp))
                        .background(Color.White.copy(0.16f))
                        .clickable { onBack() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back",
                        Modifier.size(20.dp), tint = Color.White)
                }
                Spacer(Modifier.width(12.dp))
                Box(Modifier.size(44.dp).clip(RoundedCornerShape(13.dp))
                    .background(Color.White.copy(0.18f)), contentAlignment = Alignment.Center) {
                    // Without a non-blank logo URL, the badge shows the name's first letter in
                    // upper case, so "goter" gives "G". An empty name gives an empty badge.
                    if (!logo.isNullOrBlank())
                        AsyncImage(model = logo, contentDescription = appName,
                            modifier = Modifier.size(30.dp))
                    else Text(appName.take(1).uppercase(), color = Color.White,
                        fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(10.dp))
                Text(appName, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(20.dp))
            Text("Create your account", color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Text("Recharge, pay bills & earn cashback",
                color = Color.White.copy(0.85f), fontSize = 13.sp)
        }

        // ── white form card overlapping the hero ──
        Surface(
            Modifier.fillMaxWidth().offset(y = (-18).dp),
            RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            color = Color.White
        ) {
            Column(Modifier.padding(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 26.dp)) {
                if (doneMsg != null) {
                    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.size(66.dp).clip(RoundedCornerShape(33.dp))
                            .background(Color(0xFFDCFCE7)), contentAlignment = Alignment.Center) {
                            Icon(Icons.Default.CheckCircle, null,
                                Modifier.size(38.dp), tint = Color(0xFF16A34A))
                        }
                        Spacer(Modifier.height(14.dp))
                        Text("Registration successful", color = Ink,
                            fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        // doneMsg is a delegated local, so Kotlin cannot smart-cast it after the
                        // null check above, and the !! is needed to get a String.
                        Text(doneMsg!!, color = Faint, fontSize = 13.sp,
                            textAlign = TextAlign.Center)
                        Spacer(Modifier.height(22.dp))
                        Box(Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp))
                            .background(heroBrush).clickable { onBack() },
                            contentAlignment = Alignment.Center) {
                            Text("Back to login", color = Color.White,
                                fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    // Leaves the card's Column lambda early, so the fields, the banner and the
                    // submit button are not composed while the panel shows.
                    return@Column
                }

                RegLabel("FULL NAME")
                RegField(Icons.Default.Person, primary) {
                    RegBasicField(name, { name = it }, "Your full name",
                        keyboard = KeyboardType.Text, imeAction = ImeAction.Next)
                }
                Spacer(Modifier.height(15.dp))
                RegLabel("MOBILE NUMBER")
                // The counter reads the already filtered value, so it never goes past 10/10.
                RegField(Icons.Default.Phone, primary, prefix = "+91", trailing = {
                    Text("${mobile.length}/10", color = Faint, fontSize = 12.sp,
                        modifier = Modifier.padding(10.dp))
                }) {
                    // Non-digits are dropped before the cap, and the 91 of a 12-digit number is the
                    // prefix shown, so pasting "+91 98765 43210" gives 9876543210.
                    RegBasicField(mobile, { v -> mobile = v.filter { it.isDigit() }.let { if (it.length == 12) it.removePrefix("91") else it }.take(10) },
                        "10-digit mobile", keyboard = KeyboardType.Phone, imeAction = ImeAction.Next)
                }
                Spacer(Modifier.height(15.dp))
                RegLabel("EMAIL")
                RegField(Icons.Default.Email, primary) {
                    RegBasicField(email, { email = it }, "Email address",
                        keyboard = KeyboardType.Email, imeAction = ImeAction.Next)
                }
                Spacer(Modifier.height(15.dp))
                RegLabel("PASSWORD")
                // Tapping Show or Hide flips show, which masks or unmasks both password fields at
                // once. Because padding comes after clickable, the 10dp padding is part of the tap
                // area.
                RegField(Icons.Default.Lock, primary, trailing = {
                    Text(if (show) "Hide" else "Show", color = Faint, fontSize = 12.sp,
                        modifier = Modifier.clickable { show = !show }.padding(10.dp))
                }) {
                    // The hint matches the 8-character minimum that both the button check and
                    // submitRegistration enforce.
                    RegBasicField(pass, { pass = it }, "Min 8 characters",
                        keyboard = KeyboardType.Password, imeAction = ImeAction.Next,
                        visualTransformation =
                            if (show) VisualTransformation.None else PasswordVisualTransformation())
                }
                Spacer(Modifier.height(15.dp))
                RegLabel("CONFIRM PASSWORD")
                // The red border appears only once something is typed and it differs from pass.
                // For example, pass "secret12" with confirm "secret1" is flagged, while an empty
                // confirm is not.
                RegField(Icons.Default.Lock, primary,
                    error = confirm.isNotEmpty() && confirm != pass) {
                    RegBasicField(confirm, { confirm = it }, "Re-enter password",
                        keyboard = KeyboardType.Password, imeAction = ImeAction.Done,
                        visualTransformation =
                            if (show) VisualTransformation.None else PasswordVisualTransformation())
                }
                Spacer(Modifier.height(15.dp))
                RegLabel("REFERRAL MOBILE (OPTIONAL)")
                RegField(Icons.Default.Group, primary) {
                    // Done here calls submitRegistration() directly instead of going through the button, and
                    // submitRegistration() still runs its own checks.
                    ReferrerFieldContent(vm, onEnter, refState, errorState, nameState, mobileState, emailState, passState, confirmState, doneMsgState)()
                }

                (error ?: vm.registerError)?.let { msg ->
                    Spacer(Modifier.height(14.dp))
                    // A non-null local error hides vm.registerError. When error is null, a message
                    // kept by the view model shows here instead.
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(Color(0xFFFEECEC)).padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.ErrorOutline, null, Modifier.size(16.dp),
                            tint = Color(0xFFDC2626))
                        Spacer(Modifier.width(6.dp))
                        Text(msg, color = Color(0xFFB91C1C), fontSize = 12.sp)
                    }
                }

                Spacer(Modifier.height(20.dp))
                // Mirrors the checks in submitRegistration() except the email format test. An address like
                // "abc" still enables the button, and submitRegistration() then reports "Enter a valid email".
                // Including vm.loading stops a second tap while a request is running.
                val enabled = !vm.loading && name.isNotBlank() &&
                    mobile.length >= 10 && email.isNotBlank() &&
                    pass.length >= 8 && pass == confirm
                // When disabled, the box turns grey and clickable ignores taps. When enabled, it
                // passes the state holders to submitRegistration, which validates them again
                // before calling the view model.
                Box(
                    Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp))
                        .background(
                            if (enabled) heroBrush
                            else Brush.verticalGradient(listOf(Color(0xFFCBD5E1), Color(0xFFB6C0CE)))
                        )
                        .clickable(enabled = enabled) { submitRegistration(vm, errorState, nameState, mobileState, emailState, passState, confirmState, refState, onEnter, doneMsgState) },
                    contentAlignment = Alignment.Center
                ) {
                    // While a request runs, the label becomes a spinner, and enabled stays false
                    // because it includes vm.loading.
                    if (vm.loading) {
                        CircularProgressIndicator(Modifier.size(22.dp),
                            color = Color.White, strokeWidth = 2.dp)
                    } else Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Create account", color = Color.White,
                            fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(8.dp))
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, null,
                            Modifier.size(18.dp), tint = Color.White)
                    }
                }

                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("Already have an account? ", color = Faint, fontSize = 13.sp)
                    Text("Sign in", color = primary, fontSize = 13.sp,
                        fontWeight = FontWeight.Bold, modifier = Modifier.clickable { onBack() })
                }
            }
        }
    }
}

/**
 * Validates the shared form state and submits it only if every check passes. The when branches run
 * top to bottom, and the first failure sets error and returns. For example, any non-blank name
 * with mobile "98765" stops at the mobile message, and the email is never examined.
 */
internal fun submitRegistration(
    vm: AppViewModel, error: MutableState<String?>, name: MutableState<String>, mobile: MutableState<String>, email: MutableState<String>,
    pass: MutableState<String>, confirm: MutableState<String>, ref: MutableState<String>, onEnter: () -> Unit, doneMsg: MutableState<String?>
) {
    // Clearing first means a message from an earlier attempt disappears once this attempt passes
    // validation.
    error.value = null
    when {
        name.value.isBlank() -> { error.value = "Please enter your name"; return }
        // The field filter caps mobile at 10 digits, so from this screen only exactly 10 digits
        // pass.
        mobile.value.length < 10 -> { error.value = "Enter a valid 10-digit mobile"; return }
        email.value.isBlank() -> { error.value = "Please enter your email"; return }
        // Only the presence of both characters is tested, anywhere in the string. So "a@b" fails
        // for lacking a dot, while "a.b@c" passes.
        !email.value.contains("@") || !email.value.contains(".") -> { error.value = "Enter a valid email"; return }
        pass.value.length < 8 -> { error.value = "Password must be at least 8 characters"; return }
        pass.value != confirm.value -> { error.value = "Passwords do not match"; return }
    }
    // ref is passed as typed, possibly empty. The callback decides the outcome: ok navigates
    // through onEnter, needOtp stores msg in doneMsg to show the success panel, and anything else
    // puts msg in the banner.
    vm.register(name.value, mobile.value, email.value, pass.value, ref.value) { ok, needOtp, msg ->
        when {
            ok -> onEnter()
            needOtp -> doneMsg.value = msg
            else -> error.value = msg
        }
    }
}

@Composable
private fun RegLabel(text: String) {
    // Small caption drawn above each field, with 6dp of space below it.
    Text(text, color = Faint, fontSize = 11.sp, fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(bottom = 6.dp))
}

/** Bordered icon field container with an optional prefix and trailing slot. */
@Composable
private fun RegField(
    icon: ImageVector, iconTint: Color,
    error: Boolean = false,
    prefix: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // When error is true, the border goes from 1dp grey to 1.5dp red and the icon turns the same
    // red. End padding drops to 2dp when a trailing slot exists, since the trailing texts on this
    // screen carry their own 10dp padding.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp)).background(Color(0xFFF7F9FC))
            .border(if (error) 1.5.dp else 1.dp,
                if (error) Color(0xFFDC2626) else Color(0xFFE7ECF3),
                RoundedCornerShape(13.dp))
            .padding(start = 14.dp, end = if (trailing != null) 2.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, Modifier.size(20.dp),
            tint = if (error) Color(0xFFDC2626) else iconTint)
        Spacer(Modifier.width(10.dp))
        // The prefix is drawn before the input and is not part of the value, so mobile holds only
        // the 10 local digits.
        if (prefix != null) {
            Text(prefix, color = Muted, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
        }
        // weight(1f) gives the input all the width left after the icon, prefix and trailing slot,
        // which keeps the trailing slot at the end. The 14dp vertical padding sets the row height.
        Box(Modifier.weight(1f).padding(vertical = 14.dp)) { content() }
        trailing?.invoke()
    }
}

/**
 * Wraps BasicTextField as a single-line input in the screen's text style. onImeAction runs only
 * for the Done and Go keys, and no handler is set here for the other IME actions.
 */
@Composable
internal fun RegBasicField(
    value: String, onValue: (String) -> Unit, hint: String,
    keyboard: KeyboardType,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    imeAction: ImeAction = ImeAction.Next,
    onImeAction: () -> Unit = {}
) {
    BasicTextField(
        value = value,
        onValueChange = onValue,
        textStyle = TextStyle(color = Ink, fontSize = 15.sp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboard, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onImeAction() }, onGo = { onImeAction() }),
        singleLine = true,
        visualTransformation = visualTransformation,
        decorationBox = { inner ->
            Box {
                // The hint is drawn beneath the inner text field in the Box and is composed only
                // while value is empty, so it disappears at the first character typed.
                if (value.isEmpty()) Text(hint, color = Faint, fontSize = 15.sp)
                inner()
            }
        }
    )
}
