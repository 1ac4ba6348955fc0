/*
 * Launches native Razorpay, Cashfree or PayU checkout for an add-money order and reports the
 * outcome through one stored result callback. start saves the caller's callback in pending, then
 * dispatches on the order's gateway to a builder that assembles the SDK request and opens it. An
 * unknown gateway or any exception clears pending and returns false. Outcomes arrive through
 * onRazorpaySuccess/onRazorpayError (invoked from outside), cashfreeCallback, or the PayU
 * listener, and all of them go through finish, which delivers the status and message once and
 * clears the slot.
 */
package com.business.goter.data

import android.app.Activity
import android.webkit.WebView
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.PayUCheckoutPro
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.razorpay.Checkout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Native Cashfree / PayU / Razorpay SDK tarafı.
object PgNative {

    /** Native SDK ile başlatılabilen ağ geçitleri. */
    fun supports(gateway: String?) =
        gateway == "razorpay" || gateway == "cashfree" || gateway == "payu"

    /**
     * Single shared slot for the active payment's callback; a new start replaces it, so a late
     * result from an earlier payment reaches the newer callback.
     */
    private var pending: ((String, String) -> Unit)? = null

    /** true dönerse ödeme native'de başlatıldı, sonuç geri çağrısıyla bildirilecek. */
    fun start(activity: Activity, order: AddMoneyData, onResult: (status: String, message: String) -> Unit): Boolean {
        // Without an SDK payload nothing is launched and pending is left as it was.
        val s = order.sdk ?: return false
        // Stored before the SDK is opened so a result fired during the launch still finds it.
        pending = onResult
        return try {
            when (order.gateway) {
                "razorpay" -> {
                    startRazorpay(activity, s)
                    true
                }
                "cashfree" -> {
                    startCashfree(activity, order, s)
                    true
                }
                "payu" -> {
                    startPayu(activity, order, s)
                    true
                }
                else -> {
                    pending = null
                    false
                }
            }
        } catch (e: Exception) {
            // A failed require in any starter throws IllegalArgumentException and lands here, so
            // no callback is left waiting for a checkout that never opened.
            pending = null
            false
        }
    }

    /**
     * pending is cleared before the call, so a repeated result for the same payment is ignored,
     * and a callback that starts a new payment keeps its own new slot.
     */
    private fun finish(status: String, message: String) {
        val cb = pending ?: return
        pending = null
        cb(status, message)
    }

    // -- Razorpay --

    private fun startRazorpay(activity: Activity, s: PgSdk) {
        // Missing key or order id throws into start's catch, which returns false.
        require(!s.key.isNullOrBlank() && !s.order_id.isNullOrBlank())
        val checkout = Checkout()
        checkout.setKeyID(s.key)
        val o = JSONObject()
        o.put("name", s.name ?: "")
        o.put("order_id", s.order_id)
        o.put("currency", "INR")
        // The amount is parsed as a decimal and truncated: "49900" gives 49900, "499.9" gives 499,
        // and null or unparseable text gives 0.
        o.put("amount", (s.amount ?: "0").toDoubleOrNull()?.toLong() ?: 0L)
        val prefill = JSONObject()
        if (!s.contact.isNullOrBlank()) prefill.put("contact", s.contact)
        if (!s.email.isNullOrBlank()) prefill.put("email", s.email)
        o.put("prefill", prefill)
        val retry = JSONObject()
        retry.put("enabled", true)
        retry.put("max_count", 3)
        o.put("retry", retry)
        // Sadece UPI: Razorpay checkout display yapılandırması.
        if (s.upi_only) {
            val config = JSONObject()
            val display = JSONObject()
            val blocks = JSONObject()
            // Defines a single "upi" block listing only the upi method; the sequence shows just
            // that block and default blocks are hidden.
            blocks.put("upi", JSONObject().put("name", "Pay using UPI")
                .put("instruments", JSONArray().put(JSONObject().put("method", "upi"))))
            display.put("blocks", blocks)
            display.put("sequence", JSONArray().put("block.upi"))
            display.put("preferences", JSONObject().put("show_default_blocks", false))
            config.put("display", display)
            o.put("config", config)
        }
        checkout.open(activity, o)
    }

    fun onRazorpaySuccess() = finish("SUCCESS", "Payment received. Verifying…")

    fun onRazorpayError(code: Int, description: String?) {
        // 0: kullanıcı ödemeyi iptal etti
        if (code == 0) {
            finish("CANCELLED", "Payment cancelled.")
            return
        }
        val msg = when {
            description.isNullOrBlank() -> "Payment failed."
            // A description starting with "{" is treated as raw JSON and replaced by the generic
            // text, so "{\"error\":...}" becomes "Payment failed.".
            description.trim().startsWith("{") -> "Payment failed."
            else -> description
        }
        finish("FAILED", msg)
    }

    // -- Cashfree --

    // Cashfree sonuç geri çağrısı; dışarıdan kaydedilmek üzere açık.
    val cashfreeCallback = object : CFCheckoutResponseCallback {
        // Reports SUCCESS without checking orderID against the order that was started.
        override fun onPaymentVerify(orderID: String?) {
            finish("SUCCESS", "Payment received. Verifying…")
        }

        override fun onPaymentFailure(error: CFErrorResponse?, orderID: String?) {
            val rawMsg = error?.message?.takeIf { it.isNotBlank() } ?: "Payment failed."
            val code = error?.code.orEmpty()
            // Cancellation is a case-insensitive "cancel" substring in either the code or the
            // message; a code such as "USER_CANCELLED" gives CANCELLED, otherwise the SDK message
            // or the default is reported as FAILED.
            val cancelled = code.contains("cancel", ignoreCase = true) ||
                rawMsg.contains("cancel", ignoreCase = true)
            if (cancelled) finish("CANCELLED", "Payment cancelled.") else finish("FAILED", rawMsg)
        }
    }

    private fun startCashfree(activity: Activity, order: AddMoneyData, s: PgSdk) {
        require(!s.session.isNullOrBlank())
        // Only the exact string "PRODUCTION" selects production; any other env value, including
        // null, selects SANDBOX.
        val session = CFSession.CFSessionBuilder()
            .setEnvironment(
                if (s.env == "PRODUCTION") CFSession.Environment.PRODUCTION
                else CFSession.Environment.SANDBOX
            )
            .setPaymentSessionID(s.session)
            .setOrderId(order.order_id ?: "")
            .build()
        val cfPayment = CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder().setSession(session).build()
        // The outcome is reported only through cashfreeCallback; this method does not register it.
        CFPaymentGatewayService.getInstance().doPayment(activity, cfPayment)
    }

    // -- PayU --

    private fun startPayu(activity: Activity, order: AddMoneyData, s: PgSdk) {
        require(!s.key.isNullOrBlank() && !s.txnid.isNullOrBlank())
        // udf1 comes from the payload, while udf2 to udf5 are always sent empty.
        val additional = HashMap<String, Any>()
        additional["udf1"] = s.udf1 ?: ""
        additional["udf2"] = ""
        additional["udf3"] = ""
        additional["udf4"] = ""
        additional["udf5"] = ""

        val params = PayUPaymentParams.Builder()
            .setAmount(s.amount ?: "")
            .setIsProduction(s.production)
            .setKey(s.key)
            .setTransactionId(s.txnid)
            .setProductInfo(s.productinfo ?: "")
            .setFirstName(s.firstname ?: "")
            .setEmail(s.email ?: "")
            .setPhone(s.phone ?: "")
            .setSurl(s.surl ?: "")
            .setFurl(s.furl ?: "")
            .setAdditionalParams(additional)
            .build()
        // Captured so each hash request made later from generateHash carries this order's id.
        val orderId = order.order_id ?: ""
        val config = PayUCheckoutProConfig()
        // With upi_only, PayU's payment list is restricted to the UPI type.
        if (s.upi_only) config.setEnforcePaymentList(arrayListOf(hashMapOf("payment_type" to "UPI")))

        PayUCheckoutPro.open(
            activity,
            params,
            config,
            object : PayUCheckoutProListener {
                override fun onPaymentSuccess(response: Any) =
                    finish("SUCCESS", "Payment received. Verifying…")
                // The failure response body is discarded and only the generic message is reported.
                override fun onPaymentFailure(response: Any) = finish("FAILED", "Payment failed.")
                override fun onPaymentCancel(isTxnInitiated: Boolean) = finish("CANCELLED", "Payment cancelled.")
                override fun onError(errorResponse: ErrorResponse) =
                    finish("FAILED", errorResponse.errorMessage ?: "Payment failed.")
                override fun setWebViewProperties(webView: WebView?, bank: Any?) {}
                override fun generateHash(
                    valueMap: HashMap<String, String>,
                    listener: PayUHashGenerationListener,
                ) {
                    // Hash sunucuda üretilir; V2 hash istekleri yanıtsız bırakılır.
                    val hashName = valueMap["hashName"] ?: return
                    // Requests missing hashName or hashString return without calling the listener.
                    val hashString = valueMap["hashString"] ?: return
                    if (valueMap["hashType"] == "V2") return
                    // postSalt may be null and is forwarded as it is.
                    val postSalt = valueMap["postSalt"]
                    // Runs in a new, unscoped IO coroutine; a network or server exception yields
                    // null, and a null or blank hash means the listener is never called for that
                    // request.
                    CoroutineScope(Dispatchers.IO).launch {
                        val hash = try {
                            ApiClient.service.payuHash(
                                PayuHashRequest(orderId, hashName, hashString, postSalt)
                            ).hash
                        } catch (e: Exception) {
                            null
                        }
                        if (!hash.isNullOrBlank()) {
                            // Switches back to the main thread before handing the hash, keyed by
                            // hashName, to PayU.
                            withContext(Dispatchers.Main) {
                                listener.onHashGenerated(hashMapOf(hashName to hash))
                            }
                        }
                    }
                }
            },
        )
    }
}
