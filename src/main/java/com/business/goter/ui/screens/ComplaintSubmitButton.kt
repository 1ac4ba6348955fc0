/*
 * Files a complaint about one transaction through the API client. The caller owns the message,
 * error and busy state, so the surrounding form sees every change. A click clears the error, marks
 * the button busy and sends the request in the given scope. Success calls onDone, while a failed
 * response or an exception sets err.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.business.goter.data.ApiClient
import com.business.goter.data.RaiseComplaintRequest
import com.business.goter.data.Txn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ComplaintSubmitButton(
    scope: CoroutineScope,
    t: Txn,
    onDone: () -> Unit,
    message: androidx.compose.runtime.MutableState<String>,
    err: androidx.compose.runtime.MutableState<String?>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The trimmed message must have at least five characters ("  hi  " has two, so it is refused),
    // and the button stays disabled while a request runs so it cannot be sent twice.
    val ok = message.value.trim().length >= 5
    Button(
        enabled = ok && !busy.value,
        onClick = {
            err.value = null
            busy.value = true
            scope.launch {
                try {
                    // When operator is null the subject uses "Transaction", and trim drops the gap
                    // left by a null ref, so operator "X" with ref null gives "Issue: X".
                    val subject = "Issue: ${t.operator ?: "Transaction"} ${t.ref ?: ""}".trim()
                    val res = ApiClient.service.raiseComplaint(
                        RaiseComplaintRequest(
                            subject = subject,
                            message = message.value.trim(),
                            transactionRef = t.ref,
                        ),
                    )
                    if (res.success) {
                        onDone()
                    } else {
                        err.value = res.message ?: "Could not submit."
                    }
                } catch (e: Exception) {
                    err.value = "Network error. Try again."
                } finally {
                    // Runs on success, failure and exception alike, so the button is always
                    // enabled again.
                    busy.value = false
                }
            }
        }
    ) {
        if (busy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text("Submit", fontWeight = FontWeight.Bold)
        }
    }
}
