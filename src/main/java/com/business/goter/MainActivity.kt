package com.business.goter

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.business.goter.data.ApiClient
import com.business.goter.data.LicenseCheck
import com.business.goter.data.PgNative
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.GoterTheme
import com.business.goter.ui.screens.LicenseLockScreen
import com.business.goter.ui.screens.MaintenanceScreen
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity(), PaymentResultWithDataListener {

    /**
     * Only the success signal is forwarded; the payment id and data are dropped.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, data: PaymentData?) {
        PgNative.onRazorpaySuccess()
    }

    override fun onPaymentError(code: Int, description: String?, data: PaymentData?) {
        PgNative.onRazorpayError(code, description)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register the Cashfree checkout callback with the native payment bridge.
        runCatching { com.cashfree.pg.api.CFPaymentGatewayService.getInstance()
                        .setCheckoutCallback(PgNative.cashfreeCallback) }
        // Failures are swallowed so a checkout problem never blocks startup.
        runCatching { Checkout.preload(applicationContext) }  // preload the Razorpay checkout
        enableEdgeToEdge()
        setContent {
            val vm: AppViewModel = viewModel()
            val scope = rememberCoroutineScope()
            LaunchedEffect(Unit) {
                // These hooks are assigned before the first branding load and license check run,
                // so any call after this point can already flip the lock or maintenance flags.
                ApiClient.onLicenseInactive = { vm.licenseLocked = true }
                ApiClient.onMaintenance = { msg -> vm.maintenanceMessage = msg; vm.maintenance = true }
                // Apply a stored lock right away; the license is revalidated every 10 minutes below.
                if (LicenseCheck.locked(applicationContext)) vm.licenseLocked = true
                vm.loadBranding()
                // Each pass checks first and then waits 600_000 ms (10 minutes). This loop only
                // ever sets the lock; clearing it happens only through the retry below.
                while (true) { if (LicenseCheck.check(applicationContext)) vm.licenseLocked = true; kotlinx.coroutines.delay(600_000L) }
            }
            GoterTheme(primaryHex = vm.primaryColor) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    when {
                        // License overrides everything (even maintenance).
                        vm.licenseLocked -> LicenseLockScreen(vm.branding?.app_name ?: vm.appName, onRetry = {
                            scope.launch { val locked = LicenseCheck.check(applicationContext, force = true); vm.licenseLocked = locked; if (!locked) vm.loadBranding() }
                        })
                        // Maintenance overlays the app; branding is re-polled every 30 seconds while it lasts.
                        vm.maintenance -> {
                            LaunchedEffect(Unit) {
                                // The flag is re-read after every 30 s wait. The loop also stops
                                // when this branch leaves composition and cancels the effect.
                                while (vm.maintenance) { kotlinx.coroutines.delay(30_000L); vm.loadBranding() }
                            }
                            MaintenanceScreen(vm.branding?.app_name ?: vm.appName, vm.maintenanceMessage, vm.branding?.support_phone, onRetry = { vm.loadBranding() })
                        }
                        else -> UpdateGate(model = vm, content = { AppNav(model = vm) })
                    }
                }
            }
        }
    }
}
