/*
 * Renders the login screen's mobile-number field. It cleans typed or pasted text into at most 10
 * digits and passes them up through onMobileChange, keeping no state of its own. When otpMode is
 * false, finishing the number or pressing Next moves focus to the secret field; in OTP mode, Done
 * calls submit. The field is disabled while vm.loading is true.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.business.goter.ui.AppViewModel

@Composable
internal fun LoginScreenMobileField(
    vm: AppViewModel,
    otpMode: Boolean,
    mobile: String,
    onMobileChange: (String) -> Unit,
    secretFocus: FocusRequester,
    submit: () -> Unit,
    focusRequester: FocusRequester,
) {
    // Example: pasting "+91 98765 43210" filters to "919876543210" (12 digits), drops the "91" and
    // keeps "9876543210". shouldFocusNext compares against the old mobile, so focus jumps only
    // when the length first reaches 10. runCatching stops requestFocus from throwing when
    // secretFocus is not attached.
    BasicField(
        value = mobile,
        onValueChange = { value ->
            // Keep at most 10 digits, less the 91 of a 12-digit number (the +91 shown before the
            // field); jump to the secret field once the number becomes complete.
            val digits = value.filter(Char::isDigit).let { if (it.length == 12) it.removePrefix("91") else it }.take(10)
            val shouldFocusNext = digits.length == 10 && mobile.length < 10
            onMobileChange(digits)
            if (shouldFocusNext && !otpMode) runCatching { secretFocus.requestFocus() }
        },
        hint = "10-digit mobile",
        keyboardType = KeyboardType.Phone,
        enabled = !vm.loading,
        imeAction = if (otpMode) ImeAction.Done else ImeAction.Next,
        onDone = {
            if (otpMode) {
                // Done submits only in OTP mode; otherwise the key shows Next and onNext handles
                // it.
                submit()
            }
        },
        onNext = { runCatching { secretFocus.requestFocus() } },
        modifier = Modifier.focusRequester(focusRequester),
    )
}
