/* Stand-in for the Cashfree SDK's payment base (see CFPaymentGatewayService): a payment in a session. */
package com.cashfree.pg.core.api.base;

import com.cashfree.pg.core.api.CFSession;

public abstract class CFPayment {
    private final CFSession session;

    protected CFPayment(CFSession session) { this.session = session; }

    public CFSession getCfSession() { return session; }
}
