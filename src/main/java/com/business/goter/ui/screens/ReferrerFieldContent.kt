/*
 * Renders the referrer mobile input of a registration form and, on the keyboard's Done action,
 * passes the view model, the callback and all held states to submitRegistration.
 */
package com.business.goter.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.business.goter.ui.AppViewModel

/**
 * The states belong to the caller; this class writes only refState and passes the rest on
 * unchanged.
 */
internal class ReferrerFieldContent(
    private val vm: AppViewModel,
    private val onEnter: () -> Unit,
    private val refState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val nameState: MutableState<String>,
    private val mobileState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val passState: MutableState<String>,
    private val confirmState: MutableState<String>,
    private val doneMsgState: MutableState<String?>
) {
    /**
     * Reading refState.value here makes the field recompose whenever that state changes.
     */
    @Composable
    operator fun invoke() {
        // Example: typing "+91 98765-43210" filters to 919876543210, then take(10) keeps
        // 9198765432.
        RegBasicField(
            value = refState.value,
            onValue = {
                // Keep digits only, capped at 10
                refState.value = it.filter { ch -> ch.isDigit() }.take(10)
            },
            hint = "Referrer's mobile",
            keyboard = KeyboardType.Phone,
            imeAction = ImeAction.Done,
            onImeAction = { submitRegistration(vm, errorState, nameState, mobileState, emailState, passState, confirmState, refState, onEnter, doneMsgState) }
        )
    }
}
