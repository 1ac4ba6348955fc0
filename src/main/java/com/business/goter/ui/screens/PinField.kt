/*
 * Renders the PIN entry box through BasicField with a numeric password keyboard, keeping the
 * shared pin state to at most four digits. Unlike the password field, it calls submitLogin both on
 * the Done key and as soon as a fourth digit is entered, and it is disabled while vm.loading is
 * true.
 */
package com.business.goter.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.business.goter.ui.AppViewModel

@Composable
internal fun PinField(
    vm: AppViewModel,
    otpMode: Boolean,
    onLoggedIn: () -> Unit,
    secretFocus: FocusRequester,
    pin: MutableState<String>,
    mobile: MutableState<String>,
    usePin: MutableState<Boolean>,
    password: MutableState<String>,
    show: MutableState<Boolean>
) {
    // Keeps digits only, at most four; a complete PIN submits right away.
    val onPinChange = remember(vm, otpMode, onLoggedIn) {
        { s: String ->
            val digits = s.filter { it.isDigit() }.take(4)
            // Input is filtered before storing, so pasting 12a345 stores 1234 and submits at once,
            // while deleting back to 123 stores it without submitting.
            pin.value = digits
            if (digits.length == 4) {
                submitLogin(vm, otpMode, mobile, usePin, pin, onLoggedIn, password)
            }
        }
    }
    // Lets Done submit whatever is entered, including a PIN shorter than four digits.
    val submitAction = remember(vm, otpMode, onLoggedIn) {
        {
            submitLogin(vm, otpMode, mobile, usePin, pin, onLoggedIn, password)
        }
    }
    BasicField(
        value = pin.value,
        onValueChange = onPinChange,
        hint = "••••",
        keyboardType = KeyboardType.NumberPassword,
        visualTransformation = if (show.value) VisualTransformation.None else PasswordVisualTransformation(),
        enabled = !vm.loading,
        imeAction = ImeAction.Done,
        onDone = submitAction,
        modifier = Modifier.focusRequester(secretFocus)
    )
}
