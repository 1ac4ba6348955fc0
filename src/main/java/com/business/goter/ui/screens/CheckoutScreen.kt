/*
 * Carries a payment from order to verified outcome through remembered MutableStates.
 * CheckoutScreenContent reads them, and the PgNative and GatewayWebViewClient callbacks write
 * them. creating is set while the add-money order is requested, showWeb while the payment page is
 * up, verifying while payVerify runs, and status and message hold the outcome. The first effect
 * creates the order, unless one was handed on. The second, keyed on the order, starts the native
 * SDK or falls back to the page. ResultView, LoadingView and ErrorView are the shared building
 * blocks of the content's states.
 */
package com.business.goter.ui.screens

import android.app.Activity
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.business.goter.data.AddMoneyData
import com.business.goter.data.ApiClient
import com.business.goter.data.PayVerifyRequest
import com.business.goter.data.PgNative
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.PendingPayment
import com.business.goter.ui.apiMessage

import kotlinx.coroutines.launch

/**
 * Gateway checkout for [amount] rupees: pays the order an online or split payment handed on in
 * vm.pgOrder (a booking payment), or else a new add-money order. A gateway with a native SDK opens
 * at once through PgNative; any other opens the order's payment page. A gateway's success, and the
 * page's return, are verified with the backend before the outcome shows.
 */
@Composable
fun CheckoutScreen(vm: AppViewModel, amount: Int, onBack: () -> Unit, onHome: () -> Unit, requiresPin: Boolean) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Taken once, so a later add money makes an order of its own.
    val handed = remember { vm.pgOrder.also { vm.pgOrder = null } }
    // A handed order is a booking payment: no order is created, and the title and texts switch to
    // the booking wording.
    val direct = handed != null
    val orderState = remember { mutableStateOf<AddMoneyData?>(handed) }
    val statusState = remember { mutableStateOf<String?>(null) }
    val messageState = remember { mutableStateOf<String?>(null) }
    val verifyingState = remember { mutableStateOf(false) }
    // Starts true only when an order must be created, so the preparing loader shows from the first
    // frame.
    val creatingState = remember { mutableStateOf(!direct) }
    val showWebState = remember { mutableStateOf(false) }
    val pageLoadingState = remember { mutableStateOf(false) }
    // Only handed to the web client; nothing else in this screen reads it.
    val returnedState = remember { mutableStateOf(false) }

    // With no order id it does nothing. A null status from the server, or any exception, is shown
    // as PENDING, so FAILED only appears when the server reports it.
    fun verify() = scope.launch {
        val id = orderState.value?.order_id ?: return@launch
        verifyingState.value = true
        try {
            val s = ApiClient.service.payVerify(PayVerifyRequest(id))
            statusState.value = s.status ?: "PENDING"
            messageState.value = s.message
        } catch (e: Exception) {
            statusState.value = "PENDING"
            messageState.value = e.apiMessage("Couldn't confirm the payment yet. Check your wallet in a while.")
        }
        verifyingState.value = false
        // Runs after every result, pending and failed included, so the wallet and history show
        // whatever the backend now records.
        vm.loadDashboard(); vm.loadHistory()
    }

    // Keyed on Unit, so the order is created once per entry. On failure orderState stays null and
    // the message is kept, which the content shows through ErrorView once creating is false.
    LaunchedEffect(Unit) {
        if (direct) return@LaunchedEffect
        orderState.value = try {
            ApiClient.service.addMoney(mapOf("amount" to amount))
        } catch (e: Exception) {
            messageState.value = e.apiMessage("Online payment isn't available right now.")
            null
        }
        creatingState.value = false
    }
    // A native gateway reports through PgNative; only its SUCCESS needs the backend's word.
    LaunchedEffect(orderState.value) {
        val o = orderState.value ?: return@LaunchedEffect
        // A gateway with no SDK support stops here, and the content offers the Open payment page
        // button instead.
        if (!PgNative.supports(o.gateway)) return@LaunchedEffect
        // started is true only when the context is an Activity and PgNative.start returns true. A
        // non-Activity context gives null, which compares false. In the callback, SUCCESS goes
        // through verify, while any other status, such as FAILED or CANCELLED, is shown directly
        // with the SDK's message.
        val started = (ctx as? Activity)?.let { a ->
            PgNative.start(a, o) { status, message ->
                if (status == "SUCCESS") verify() else { statusState.value = status; messageState.value = message }
            }
        } == true
        // Without a usable sdk block the order's payment page takes over.
        if (!started) showWebState.value = true
    }

    // With no pending payment in the view model, a wallet Add Money entry is built from amount.
    val payment = vm.pending ?: PendingPayment("wallet", "Add Money", "Wallet", emptyList(), "", "", amount.toDouble())
    BrandScaffold(if (direct) "Pay Online" else "Add Money", onBack) { pad ->
        if (showWebState.value && statusState.value == null && !verifyingState.value) {
            Box(Modifier.padding(pad).fillMaxSize()) {
                AndroidView(
                    factory = { c ->
                        WebView(c).apply {
                            // A WebView has JavaScript and DOM storage off by default; both are
                            // turned on here for the gateway page.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            // The client gets the loading flag for the progress bar and a callback
                            // that hides the page and verifies. When it calls that callback is
                            // decided inside GatewayWebViewClient.
                            webViewClient = GatewayWebViewClient(c, pageLoadingState, {
                                showWebState.value = false
                                verify()
                            }, returnedState)
                            // The factory runs when the view is first created, so the URL is read
                            // then. A missing payment_url loads an empty string.
                            loadUrl(orderState.value?.payment_url.orEmpty())
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
                // Drawn on top of the page while pageLoadingState is true.
                if (pageLoadingState.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        } else {
            // Scrolls, so an outcome's Done stays reachable on a small screen. No Tez (Google Pay
            // intent) flow: the order's Upi block carries nothing to open it with.
            Box(Modifier.verticalScroll(rememberScrollState())) {
                // Built and invoked in one expression. dark and primary are both the theme
                // primary. isTez is false, so a gateway without native support always gets the
                // page button.
                CheckoutScreenContent(
                    MaterialTheme.colorScheme.primary, amount, onHome, false, MaterialTheme.colorScheme.primary,
                    direct, payment, orderState, statusState, messageState, verifyingState, creatingState, showWebState,
                )(pad)
            }
        }
    }
}

/** An outcome: the icon on its tinted card, title, subtitle and Done. */
@Composable
internal fun ResultView(bg: Color, icon: ImageVector, iconTint: Color, title: String, subtitle: String, onDone: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(top = 26.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Surface(shape = RoundedCornerShape(18.dp), color = bg, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(icon, null, Modifier.size(56.dp), tint = iconTint)
                Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp))
                Text(subtitle, fontSize = 13.sp, color = CoMuted, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 4.dp))
            }
        }
        // Done only calls onDone, which CheckoutScreen's content wires to onHome.
        Button(onClick = onDone, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp)) { Text("Done") }
    }
}

/**
 * A centred spinner with a caption, shown while the order is created, while it is verified, or
 * while the SDK opens.
 */
@Composable
internal fun LoadingView(text: String) {
    Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator()
        Text(text, fontSize = 13.sp, color = CoMuted, modifier = Modifier.padding(top = 14.dp))
    }
}

/**
 * Shown when no order exists once creation has finished; the text sits on a pale red rounded
 * background.
 */
@Composable
internal fun ErrorView(text: String) {
    Text(
        text, color = Color(0xFFB91C1C), fontSize = 13.sp,
        modifier = Modifier.fillMaxWidth().padding(top = 26.dp).background(Color(0xFFFEECEC), RoundedCornerShape(12.dp)).padding(14.dp),
    )
}
