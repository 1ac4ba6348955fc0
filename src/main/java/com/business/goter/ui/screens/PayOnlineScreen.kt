/*
 * Shows the payment waiting in vm.pending and pays all of it through the gateway. pay() asks the
 * backend to open a gateway order, stores that order in vm.pgOrder, and only then opens the
 * checkout route. The order is set before navigating, so the checkout finds it waiting. If there
 * is no pending payment, the screen leaves at once. A failed request shows the backend's message
 * and lets the user try again.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.business.goter.data.ApiClient
import com.business.goter.data.PayOnlineRequest
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.apiMessage

import kotlinx.coroutines.launch

/**
 * Pays the pending payment wholly online: the backend opens its gateway order, which goes on to
 * the gateway checkout as a booking payment (vm.pgOrder), as an online payment from checkout does.
 */
@Composable
fun PayOnlineScreen(vm: AppViewModel, nav: NavHostController) {
    // vm.pending is Compose state, so if it changes, this screen recomposes and reads the new
    // value.
    val p = vm.pending
    val scope = rememberCoroutineScope()
    // While a request is in flight, paying disables the button, so a second tap cannot open a
    // second order.
    var paying by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // With nothing to pay, the back-stack pop runs in an effect after composition. The return
    // skips the rest of the screen, so p is non-null everywhere below.
    if (p == null) { LaunchedEffect(Unit) { nav.popBackStack() }; return }

    // This runs in the screen's own coroutine scope, so leaving the screen cancels any request
    // still running.
    fun pay() = scope.launch {
        paying = true
        error = null
        try {
            // As the payment checkout sends them: BBPS has no recharge type, others default to prepaid.
            val bbps = p.service == "bbps"
            // For example, a BBPS bill goes as service "bbps" with no type. A recharge whose
            // serviceType is null goes as "recharge" with "prepaid".
            vm.pgOrder = ApiClient.service.payOnline(PayOnlineRequest(
                if (bbps) "bbps" else "recharge", if (bbps) null else (p.serviceType ?: "prepaid"),
                p.operatorCode, p.number, p.amount, p.circle,
            ))
            // The route takes whole rupees; the exact amount stays in the order.
            nav.navigate("checkout/${kotlin.math.ceil(p.amount).toInt()}")
        } catch (e: Exception) {
            // Both HTTP and network failures land here. The assignment above never ran, so
            // vm.pgOrder keeps its earlier value and the checkout route is not opened.
            error = e.apiMessage("Network issue. Please try again.")
        }
        // This also runs after a successful navigate, so coming back to this screen finds the
        // button enabled.
        paying = false
    }

    BrandScaffold("Pay Online", onBack = { nav.popBackStack() }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(PageBackground).verticalScroll(rememberScrollState()).padding(16.dp)) {
            DCard {
                Text(p.heading, color = DMuted, fontSize = 12.sp)
                Text(rupees(p.amount), color = DInk, fontSize = 26.sp, fontWeight = FontWeight.Black)
                Text("${p.subtitle} · ${p.number}", color = DMuted, fontSize = 12.sp)
            }
            Spacer(Modifier.height(12.dp))
            DCard { DetailsCard(p) }
            error?.let { ErrorView(it) }
            Spacer(Modifier.height(16.dp))
            // The button is off while a request runs. It is also off when the service screen saw
            // the operator as unavailable and passed that on as downMessage.
            Button(
                onClick = { pay() },
                enabled = !paying && p.downMessage == null,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
            ) {
                Text("Pay ${rupees(p.amount)} online", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
