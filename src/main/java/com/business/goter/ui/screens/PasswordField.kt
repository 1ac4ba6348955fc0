/*
 * Renders the password entry box through BasicField, writing keystrokes straight into the shared
 * password state and sending the Done key to submitLogin along with the rest of the login state.
 * Masking follows the show flag, and the field is disabled while vm.loading is true.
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
internal fun PasswordField(
    vm: AppViewModel,
    otpMode: Boolean,
    onLoggedIn: () -> Unit,
    secretFocus: FocusRequester,
    password: MutableState<String>,
    show: MutableState<Boolean>,
    mobile: MutableState<String>,
    usePin: MutableState<Boolean>,
    pin: MutableState<String>
) {
    // Remembered without keys, so it keeps writing to the password state passed on the first
    // composition.
    val setPassword = remember { { s: String -> password.value = s } }
    // Rebuilt only when vm, otpMode or onLoggedIn change; it passes the MutableState holders
    // themselves rather than snapshots of their values.
    val submitAction = remember(vm, otpMode, onLoggedIn) {
        {
            submitLogin(vm, otpMode, mobile, usePin, pin, onLoggedIn, password)
        }
    }
    BasicField(
        value = password.value,
        onValueChange = setPassword,
        hint = "Enter password",
        keyboardType = KeyboardType.Password,
        visualTransformation = if (show.value) VisualTransformation.None else PasswordVisualTransformation(),
        enabled = !vm.loading,
        imeAction = ImeAction.Done,
        onDone = submitAction,
        modifier = Modifier.focusRequester(secretFocus)
    )
}
