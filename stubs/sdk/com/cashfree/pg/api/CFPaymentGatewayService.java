/*
 * Stand-in for the Cashfree payment SDK, which no registry here serves: it is a billing service,
 * so no payment through it is ever paid. A started checkout reports the user leaving it.
 */
package com.cashfree.pg.api;

import android.app.Activity;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment;

public final class CFPaymentGatewayService {
    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();
    private CFCheckoutResponseCallback callback;

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) {
        this.callback = callback;
    }

    public void doPayment(Activity activity, CFWebCheckoutPayment payment) {
        String orderId = payment.getCfSession().getOrderId();
        CFCheckoutResponseCallback cb = callback;
        if (cb == null) return;
        activity.runOnUiThread(() -> cb.onPaymentFailure(
                new CFErrorResponse("FAILED", "Payment cancelled by user", "action_cancelled", "request_failed"), orderId));
    }
}
