/* Stand-in for the Cashfree SDK's web checkout payment (see CFPaymentGatewayService). */
package com.cashfree.pg.core.api.webcheckout;

import com.cashfree.pg.core.api.CFSession;

public final class CFWebCheckoutPayment {
    private final CFSession session;

    private CFWebCheckoutPayment(CFSession session) { this.session = session; }

    public CFSession getCfSession() { return session; }

    public static final class CFWebCheckoutPaymentBuilder {
        private CFSession session;

        public CFWebCheckoutPaymentBuilder setSession(CFSession session) { this.session = session; return this; }
        public CFWebCheckoutPayment build() { return new CFWebCheckoutPayment(session); }
    }
}
