/*
 * Renders the checkout screen's body: a dark card with the fixed amount and a line that depends on
 * whether this is a booking payment, and below it one panel chosen from shared payment state. The
 * caller owns the MutableState handles passed into the constructor, and invoke reads them through
 * delegates, so the panel switches whenever the caller updates them. The only state written here
 * is showWeb, which is set by the open-page button to ask the caller for the web checkout. The
 * panel is picked by a single when block, with final statuses checked before the loading flags and
 * the order checks.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.AddMoneyData
import com.business.goter.data.PgNative
import com.business.goter.ui.PendingPayment

/** Scaffold content of the checkout screen: the amount card and, below it, the current payment state. */
internal class CheckoutScreenContent(
    private val dark: Color,
    private val amount: Int,
    private val onDone: () -> Unit,
    private val isTez: Boolean,
    private val primary: Color,
    private val direct: Boolean,
    private val payment: PendingPayment,
    private val orderState: MutableState<AddMoneyData?>,
    private val statusState: MutableState<String?>,
    private val messageState: MutableState<String?>,
    private val verifyingState: MutableState<Boolean>,
    private val creatingState: MutableState<Boolean>,
    private val showWebState: MutableState<Boolean>,
) {
  /**
   * Being an operator invoke, an instance is called like a composable; pad comes before fill and
   * background so the tinted area stays inside the scaffold's bars.
   */
  @Composable
  operator fun invoke(pad: PaddingValues) {
    val order by orderState
    val status by statusState
    val message by messageState
    val verifying by verifyingState
    val creating by creatingState
    // Declared var so that assigning it writes back into showWebState, which the caller observes.
    var showWeb by showWebState
    Column(
        modifier = Modifier.padding(pad).fillMaxSize().background(Color(0xFFF4F6FB)).padding(16.dp),
    ) {
      Surface(
          modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(18.dp),
          color = dark,
      ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
          Text("Add amount", fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
          // Both read-only and disabled, and changes are ignored, because the amount is fixed when
          // the class is built.
          OutlinedTextField(
              value = amount.toString(),
              onValueChange = {},
              readOnly = true,
              enabled = false,
              singleLine = true,
              shape = RoundedCornerShape(14.dp),
              modifier = Modifier.fillMaxWidth(),
          )
          Text(
              if (direct) {
                "After payment, your booking will be confirmed."
              } else {
                "Pay securely to add money to your wallet."
              },
              fontSize = 12.sp,
          )
        }
      }
      when {
        // The when takes the first true branch, so a known status beats the verifying and creating
        // flags: status PENDING with verifying true still shows the pending card. The wallet line
        // groups digits with the default locale's separators, e.g. 1500 shows as 1,500 in an
        // English locale.
        status == "SUCCESS" ->
            ResultView(
                Color(0xFFE6F4EA),
                Icons.Default.CheckCircle,
                Color(0xFF16A34A),
                "Payment successful",
                // A booking payment pays for the booking; only an add money credits the wallet.
                if (direct) "Your booking is confirmed." else
                "\u20B9${"%,d".format(amount)} added to your wallet",
                onDone,
            )
        // A message set by the caller replaces the generic failure text.
        status == "FAILED" ->
            ResultView(
                Color(0xFFFEECEC),
                Icons.Default.Cancel,
                Color(0xFFDC2626),
                "Payment failed",
                message ?: "Payment cancelled or failed.",
                onDone,
            )
        // The gateway's own cancel (PgNative's "CANCELLED") is an outcome of its own.
        status == "CANCELLED" ->
            ResultView(
                Color(0xFFF1F5F9),
                Icons.Default.Cancel,
                Faint,
                "Payment cancelled",
                "You cancelled the payment. No money was taken.",
                onDone,
            )
        // Here too the caller's message, when present, replaces the default wallet wording.
        status == "PENDING" ->
            ResultView(
                Color(0xFFFFF7E6),
                Icons.Default.Schedule,
                Color(0xFFB45309),
                "Payment pending",
                message ?: "We'll credit your wallet once confirmed.",
                onDone,
            )
        // Verifying is checked before creating, so if both are true the verify text is shown.
        verifying -> LoadingView("Payment verify ho raha hai…")
        creating -> LoadingView("Preparing payment…")
        // Reached with no final status and neither flag set, so no order was produced; the
        // caller's message explains why when it has one.
        order == null ->
            ErrorView(
                message ?: "Online payment isn't available right now.",
            )
        // Gateways without native support are opened in the web page.
        !isTez && !PgNative.supports(order?.gateway) ->
            Column(modifier = Modifier.fillMaxWidth().padding(top = 26.dp)) {
              // Only shown when neither isTez nor PgNative covers the order's gateway; otherwise
              // the else branch shows a spinner while the native flow opens.
              Button(
                  onClick = { showWeb = true },
                  modifier = Modifier.fillMaxWidth().height(52.dp),
                  shape = RoundedCornerShape(14.dp),
              ) {
                Text("Open payment page")
              }
            }
        else -> LoadingView("Opening secure payment…")
      }
    }
  }
}
