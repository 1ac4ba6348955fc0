// Stand-in for the PayU checkout SDK (see PayUCheckoutPro): answers a hash request.
package com.payu.ui.model.listeners

interface PayUHashGenerationListener {
    fun onHashGenerated(map: HashMap<String, String>)
}
