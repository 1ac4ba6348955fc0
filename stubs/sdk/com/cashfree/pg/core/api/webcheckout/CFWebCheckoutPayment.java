/* Stand-in for the Cashfree SDK's web checkout payment (see CFPaymentGatewayService). */
package com.cashfree.pg.core.api.webcheckout;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.base.CFPayment;

public final class CFWebCheckoutPayment extends CFPayment {
    private CFWebCheckoutPayment(CFSession session) { super(session); }

    public static final class CFWebCheckoutPaymentBuilder {
        private CFSession session;

        public CFWebCheckoutPaymentBuilder setSession(CFSession session) { this.session = session; return this; }
        public CFWebCheckoutPayment build() { return new CFWebCheckoutPayment(session); }
    }
}
