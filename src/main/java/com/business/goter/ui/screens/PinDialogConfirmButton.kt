package com.business.goter.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm button of the PIN dialog. */
internal fun pinDialogConfirmButton(
    scope: CoroutineScope,
    onDone: (String) -> Unit,
    pin: MutableState<String>,
    conf: MutableState<String>,
    cur: MutableState<String>,
): @Composable () -> Unit = {
    TextButton(
        // confirmPinChange checks the length and the match itself and reports either.
        onClick = remember<() -> Unit>(scope, onDone) {
            {
                // The states are read at click time, so keying remember on
                // scope and onDone still sees current text.
                scope.launch {
                    confirmPinChange(
                        onDone = onDone,
                        cur = cur,
                        pin = pin,
                        conf = conf,
                    )
                }
            }
        },
        content = { Text("Update") },
    )
}
