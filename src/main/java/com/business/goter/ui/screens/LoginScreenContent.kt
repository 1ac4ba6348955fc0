/*
 * Renders the sign-in form as a single Compose column and reads and writes all login state through
 * the view model and through MutableState holders supplied by the caller. Three switches decide
 * which sections appear. A saved session, with biometrics both available and enabled, adds a
 * fingerprint shortcut. otpMode swaps the Password/PIN tabs and the secret field for an SMS hint.
 * usePinState chooses between password and four-digit PIN entry. The submit button and the mobile
 * field's keyboard action both call submitLogin with the same state holders. Switching tabs or
 * editing the mobile number clears any login error, which resets the red banner and the field
 * outlines.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.business.goter.ui.AppViewModel

/**
 * Keeps no state of its own. Every toggle and keystroke is written back into the holders passed
 * in, so the caller decides how long they live and can read them elsewhere. activity and keyboard
 * are nullable: keyboard is only used through ?.show(), and activity is forwarded unchanged to
 * runBiometric.
 */
@Composable
internal fun LoginScreenContent(
    vm: AppViewModel,
    bioAvailable: Boolean,
    primary: Color,
    activity: FragmentActivity?,
    appName: String,
    onLoggedIn: () -> Unit,
    otpMode: Boolean,
    keyboard: SoftwareKeyboardController?,
    heroBrush: Brush,
    usePinState: MutableState<Boolean>,
    mobileState: MutableState<String>,
    mobileFocus: FocusRequester,
    secretFocus: FocusRequester,
    pinState: MutableState<String>,
    passwordState: MutableState<String>,
    onForgot: () -> Unit,
    showState: MutableState<Boolean>,
    keepSignedInState: MutableState<Boolean>,
    onRegister: () -> Unit
) {
    Column(
        Modifier
            .padding(start = 22.dp, end = 22.dp, top = 26.dp, bottom = 22.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // All three conditions must hold. For example, a device with a sensor and a saved session
        // still hides this shortcut if the user has unchecked the fingerprint toggle further down,
        // because both places read vm.biometricEnabled.
        if (vm.hasSavedSession && bioAvailable && vm.biometricEnabled) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(13.dp))
                    .border(1.5.dp, primary.copy(alpha = 0.35f), RoundedCornerShape(13.dp))
                    .clickable { runBiometric(activity, appName, vm, onLoggedIn) }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Fingerprint, null, Modifier.size(24.dp), primary)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text("Unlock with fingerprint", color = Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text("Fastest way back in", color = Faint, fontSize = 11.sp)
                }
                Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.size(18.dp), primary)
            }
            // The "or sign in" divider belongs to the shortcut and appears only with it, so the
            // form never begins with an orphaned separator.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                HorizontalDivider(Modifier.weight(1f), color = Color(0xFFE2E8F0))
                Text("  or sign in  ", color = Faint, fontSize = 11.sp)
                HorizontalDivider(Modifier.weight(1f), color = Color(0xFFE2E8F0))
            }
        }

        // In OTP mode the tabs are hidden but usePinState keeps its value, so leaving OTP mode
        // restores whichever tab was last selected.
        if (!otpMode) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFF1F4F9))
                    .padding(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both tabs clear the login error, so a message produced by one method is not
                // shown while the user tries the other.
                SegTab(
                    "Password",
                    selected = !usePinState.value,
                    primary = primary,
                    modifier = Modifier.weight(1f)
                ) { usePinState.value = false; vm.clearLoginError() }
                SegTab(
                    "PIN",
                    selected = usePinState.value,
                    primary = primary,
                    modifier = Modifier.weight(1f)
                ) { usePinState.value = true; vm.clearLoginError() }
            }
            Spacer(Modifier.height(18.dp))
        }

        Label("MOBILE NUMBER")
        // The mobile field is marked in error only while an error exists and the number is under
        // 10 characters. Once 10 or more are entered, the outline returns to normal even though
        // the banner below stays until the error is cleared. The inner field receives secretFocus
        // and the same submit call the main button uses, so the keyboard action can move on or
        // sign in directly.
        Field(
            icon = Icons.Default.Phone,
            primary = primary,
            hasError = vm.loginError != null && mobileState.value.length < 10,
            prefix = "+91",
            trailingIcon = {
                if (mobileState.value.length >= 10) {
                    // The green check replaces the counter at exactly the length the submit check
                    // requires: 10 characters or more.
                    Icon(Icons.Default.CheckCircle, null, Modifier.size(18.dp), tint = Color(0xFF16A34A))
                } else MobileCounter(mobileState)
            },
            onClick = { mobileFocus.requestFocus(); keyboard?.show() },
            fieldContent = {
                LoginScreenMobileField(vm, otpMode, mobileState.value, { mobileState.value = it; vm.clearLoginError() }, secretFocus,
                    { submitLogin(vm, otpMode, mobileState, usePinState, pinState, onLoggedIn, passwordState) }, mobileFocus)
            }
        )

        // OTP mode only explains that a code will be sent. No secret field is shown, and canSubmit
        // treats the mode as needing just the mobile number.
        if (otpMode) {
            Spacer(Modifier.height(12.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(11.dp))
                    .background(Color(0xFFEFF4FF))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Sms, null, Modifier.size(18.dp), primary)
                Spacer(Modifier.width(8.dp))
                Text("We'll send a one-time code to your mobile.", color = Muted, fontSize = 12.sp)
            }
        }

        // The password and PIN branches differ only in label, icon, visibility button and field.
        // Both share "Forgot?" → onForgot, secretFocus and the error outline.
        if (!otpMode) {
            Spacer(Modifier.height(16.dp))
            if (!usePinState.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Label("PASSWORD")
                    Spacer(Modifier.weight(1f))
                    Text(
                        "Forgot?",
                        color = primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .padding(bottom = 6.dp)
                            .clickable { onForgot() }
                    )
                }
                // Unlike the mobile field, this outline turns red whenever any login error is set,
                // whatever has been typed. showState is the same holder the PIN branch uses, so a
                // revealed password stays revealed after switching to PIN.
                Field(
                    icon = Icons.Default.Lock,
                    primary = primary,
                    hasError = vm.loginError != null,
                    prefix = null,
                    trailingIcon = { PasswordVisibilityButton(showState) },
                    onClick = { secretFocus.requestFocus(); keyboard?.show() },
                    fieldContent = { PasswordField(vm, otpMode, onLoggedIn, secretFocus, passwordState, showState, mobileState, usePinState, pinState) }
                )
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Label("4-DIGIT PIN")
                    Spacer(Modifier.weight(1f))
                    Text(
                        "Forgot?",
                        color = primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .padding(bottom = 6.dp)
                            .clickable { onForgot() }
                    )
                }
                // pinState is passed along with the password and mobile holders so the PIN field
                // can submit on its own keyboard action with the full current state.
                Field(
                    icon = Icons.Default.Password,
                    primary = primary,
                    hasError = vm.loginError != null,
                    prefix = null,
                    trailingIcon = { PinVisibilityButton(showState) },
                    onClick = { secretFocus.requestFocus(); keyboard?.show() },
                    fieldContent = { PinField(vm, otpMode, onLoggedIn, secretFocus, pinState, mobileState, usePinState, passwordState, showState) }
                )
            }
        }

        Spacer(Modifier.height(14.dp))
        // Tapping anywhere on the row, icon or text, flips the flag. Nothing in this function
        // reads it beyond drawing the checkbox; any use happens through the holder the caller
        // owns.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.clickable { keepSignedInState.value = !keepSignedInState.value }
        ) {
            Icon(
                if (keepSignedInState.value) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                null,
                Modifier.size(20.dp),
                tint = if (keepSignedInState.value) primary else Color(0xFFCBD5E1)
            )
            Spacer(Modifier.width(8.dp))
            Text("Keep me signed in", color = Faint, fontSize = 12.sp)
        }

        // Shown whenever the device supports biometrics, even with no saved session, so the
        // preference can be set before the first sign-in. It writes through vm.setBiometric rather
        // than local state.
        if (bioAvailable) {
            Spacer(Modifier.height(10.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.clickable { vm.setBiometric(!vm.biometricEnabled) }
            ) {
                Icon(
                    if (vm.biometricEnabled) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                    null, Modifier.size(20.dp),
                    tint = if (vm.biometricEnabled) primary else Color(0xFFCBD5E1)
                )
                Spacer(Modifier.width(8.dp))
                Icon(Icons.Default.Fingerprint, null, Modifier.size(16.dp), tint = Faint)
                Spacer(Modifier.width(4.dp))
                Text("Enable fingerprint unlock", color = Faint, fontSize = 12.sp)
            }
        }

        // Copied into a local val so the null check smart-casts it to a String that Text can take.
        // A mutable property read twice could not be smart-cast.
        val loginError = vm.loginError
        if (loginError != null) {
            Spacer(Modifier.height(12.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFFFEECEC))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.ErrorOutline, null, Modifier.size(16.dp), tint = Color(0xFFDC2626))
                Spacer(Modifier.width(6.dp))
                Text(loginError, color = Color(0xFFB91C1C), fontSize = 12.sp)
            }
        }

        Spacer(Modifier.height(20.dp))
        // Worked cases with mobile "9876543210" (10 chars): password " " is blank → false; PIN
        // "123" → false and "1234" → true; OTP mode → true. Any mode with a 9-character number, or
        // with vm.loading set, → false.
        val canSubmit = !vm.loading &&
            mobileState.value.length >= 10 &&
            (
                if (otpMode) true
                else if (usePinState.value) pinState.value.length == 4
                else passwordState.value.isNotBlank()
                )
        // When disabled, the button swaps heroBrush for a fixed grey gradient, and
        // clickable(enabled = canSubmit) drops taps. The colour and the behaviour therefore always
        // agree.
        Box(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(brush = if (canSubmit) heroBrush else Brush.verticalGradient(listOf(Color(0xFFCBD5E1), Color(0xFFB6C0CE))))
                .clickable(enabled = canSubmit) {
                    // Same call and argument order as the mobile field's action, so both ways of
                    // submitting see identical state.
                    submitLogin(vm, otpMode, mobileState, usePinState, pinState, onLoggedIn, passwordState)
                },
            contentAlignment = Alignment.Center
        ) {
            // Because loading also makes canSubmit false, the spinner state cannot be tapped again
            // while a request is in flight.
            if (vm.loading) {
                CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The label follows the same priority as canSubmit: OTP first, then PIN, then
                    // password.
                    Text(
                        if (otpMode) "Send OTP" else if (usePinState.value) "Sign in with PIN" else "Sign in",
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.width(8.dp))
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.size(18.dp), tint = Color.White)
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("New user? ", color = Faint, fontSize = 13.sp)
            // Only the "Create an account" text is clickable; the "New user?" prefix is plain
            // text.
            Text(
                "Create an account",
                color = primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable { onRegister() }
            )
        }

        Spacer(Modifier.height(16.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.VerifiedUser, null, Modifier.size(14.dp), tint = Color(0xFF16A34A))
            Spacer(Modifier.width(5.dp))
            Text("256-bit secured", color = Faint, fontSize = 11.sp)
        }
        Spacer(Modifier.height(6.dp))
        // appName is interpolated into the footer, so the same screen reads correctly for whatever
        // name the caller supplies.
        Text(
            "v1.0-demo · powered by $appName",
            color = Color(0xFFB6C0CE),
            fontSize = 10.5.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp)
        )
    }
}

/**
 * One half of the Password/PIN segmented control. The caller gives each tab weight(1f) through
 * modifier, so the two tabs split the row evenly.
 */
@Composable
private fun SegTab(
    label: String,
    selected: Boolean,
    primary: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clip comes first so the white fill, shadow and click ripple all follow the 9dp rounded
    // shape. padding comes last, so the whole padded area responds to taps.
    Box(
        modifier
            .clip(RoundedCornerShape(9.dp))
            .then(
                if (selected) Modifier
                    .background(Color.White)
                    .shadow(1.dp, RoundedCornerShape(9.dp))
                else Modifier
            )
            .clickable(onClick = onClick)
            .padding(vertical = 9.dp),
        contentAlignment = Alignment.Center
    ) {
        // Selection is shown by both colour and weight, SemiBold in primary versus Medium in grey,
        // on top of the white raised background.
        Text(
            label,
            color = if (selected) primary else Color(0xFF7E8695),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
        )
    }
}
