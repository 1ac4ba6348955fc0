/*
 * Two full-screen stages of a wallet payment. ProcessingScreen shows a spinner under the
 * operator's logo while the payment runs, and ReceiptScreen shows the result. ReceiptScreen turns
 * txn.status into one of three states: success, failed or pending. That one choice sets the
 * colour, icon and headline together. The receipt then lists the caller's rows, followed by each
 * transaction field that is present. Both screens take isBbps so the wording fits a bill rather
 * than a recharge. Neither screen keeps state or calls the backend; the caller decides when each
 * stage ends, and onDone is how the receipt hands control back.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.data.Txn

/** The checkout's wait while a wallet payment goes through. */
@Composable
fun ProcessingScreen(operatorCode: String, subtitle: String, amount: Double, isBbps: Boolean) {
    // The layout is centred on both axes and has no action. It stays on screen until the caller
    // shows another stage.
    Column(
        Modifier.fillMaxSize().background(Color.White).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center
    ) {
        // The subtitle is passed along with the code, just as the receipt passes the transaction's
        // operator name.
        OperatorLogo(operatorCode, subtitle, 64.dp)
        Spacer(Modifier.height(20.dp))
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(20.dp))
        // isBbps only changes the wording. Both services show the same spinner.
        Text(if (isBbps) "Paying your bill…" else "Processing your recharge…", color = CoInk, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(4.dp))
        // This is the amount asked for. The receipt shows the amount the transaction recorded
        // instead.
        Text("$subtitle · ${rupees(amount)}", color = CoMuted, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        Text("Please don't close the app", color = CoMuted, fontSize = 11.5.sp)
    }
}

/** The outcome of a wallet payment: status, amount and the transaction's details. */
@Composable
fun ReceiptScreen(txn: Txn, operatorCode: String, isBbps: Boolean, rows: List<Pair<String, String>>, onDone: () -> Unit) {
    // REFUNDED counts as failed, as in History; any other status is still pending.
    val ok = txn.status == "SUCCESS"
    val failed = txn.status == "FAILED" || txn.status == "REFUNDED"
    // Green for success, red for failed or refunded, amber otherwise. For example, a status of
    // "PENDING", or any unknown string, gets amber, the clock icon and "Payment pending".
    val tint = if (ok) Color(0xFF16A34A) else if (failed) Color(0xFFDC2626) else Color(0xFFB45309)
    Column(
        Modifier.fillMaxSize().background(PageBackground).verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(24.dp))
        // The same tint at 12% alpha draws the circle behind the icon.
        Box(Modifier.size(72.dp).clip(CircleShape).background(tint.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
            Icon(if (ok) Icons.Filled.CheckCircle else if (failed) Icons.Filled.Cancel else Icons.Filled.Schedule, null,
                Modifier.size(44.dp), tint = tint)
        }
        Spacer(Modifier.height(14.dp))
        // The branches are checked in order. A status cannot be both SUCCESS and FAILED/REFUNDED,
        // so the order only matters for readability.
        Text(
            when { ok -> if (isBbps) "Bill paid" else "Recharge successful"; failed -> "Payment failed"; else -> "Payment pending" },
            color = CoInk, fontSize = 20.sp, fontWeight = FontWeight.Black
        )
        // This is txn.amount, the figure the backend returned, not the amount the user typed.
        Text(rupees(txn.amount), color = CoInk, fontSize = 30.sp, fontWeight = FontWeight.Black)
        // The backend's message line appears only when it is present.
        txn.message?.let { Text(it, color = CoMuted, fontSize = 13.sp, textAlign = TextAlign.Center) }
        Spacer(Modifier.height(18.dp))
        Surface(shape = RoundedCornerShape(18.dp), color = Color.White, shadowElevation = 1.5.dp, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The logo uses the caller's operatorCode with the transaction's own operator
                    // name, which may be null.
                    OperatorLogo(operatorCode, txn.operator, 40.dp)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(txn.operator.orEmpty(), color = CoInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text(txn.number.orEmpty(), color = CoMuted, fontSize = 12.sp)
                    }
                }
                Spacer(Modifier.height(10.dp))
                // The caller's rows come first, in their order. After them, each transaction field
                // adds a row only when it is non-null.
                rows.forEach { (k, v) -> ReceiptRow(k, v) }
                txn.ref?.let { ReceiptRow("Transaction ID", it) }
                txn.op_ref?.let { ReceiptRow(if (isBbps) "Bill reference" else "Operator reference", it) }
                // Keeps the first 16 characters and swaps 'T' for a space. For example,
                // "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD HH:MM". A shorter string is kept
                // whole.
                txn.date?.let { ReceiptRow("Date", it.take(16).replace('T', ' ')) }
                // A commission of zero or less adds no row.
                if (txn.commission > 0) ReceiptRow("Cashback earned", rupees(txn.commission))
            }
        }
        Spacer(Modifier.height(20.dp))
        // This is the only control on the receipt. What happens next is up to the caller's onDone.
        Button(onClick = onDone, shape = RoundedCornerShape(14.dp), modifier = Modifier.fillMaxWidth().height(50.dp)) {
            Text("Done", fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * One label and value line. Only the label is weighted, so the value is measured first at its full
 * width and the label takes whatever space is left.
 */
@Composable private fun ReceiptRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Text(label, color = CoMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text(value, color = CoInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
