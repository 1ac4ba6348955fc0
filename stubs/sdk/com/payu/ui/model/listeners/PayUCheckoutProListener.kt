// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): the checkout's result listener.
package com.payu.ui.model.listeners

import android.webkit.WebView
import com.payu.base.models.ErrorResponse

interface PayUCheckoutProListener {
    fun onPaymentSuccess(response: Any)
    fun onPaymentFailure(response: Any)
    fun onPaymentCancel(isTxnInitiated: Boolean)
    fun onError(errorResponse: ErrorResponse)
    fun setWebViewProperties(webView: WebView?, bank: Any?)
    fun generateHash(valueMap: HashMap<String, String>, hashGenerationListener: PayUHashGenerationListener)
}
