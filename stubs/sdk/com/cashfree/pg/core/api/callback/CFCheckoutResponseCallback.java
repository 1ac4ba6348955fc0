/* Stand-in for the Cashfree SDK's checkout result callback (see CFPaymentGatewayService). */
package com.cashfree.pg.core.api.callback;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

public interface CFCheckoutResponseCallback {
    void onPaymentVerify(String orderID);
    void onPaymentFailure(CFErrorResponse error, String orderID);
}
