/* Stand-in for the Cashfree SDK's logger (see CFPaymentGatewayService): writes to android.util.Log. */
package com.cashfree.pg.base.logger;

import android.util.Log;

public final class CFLoggerService {
    private static final CFLoggerService INSTANCE = new CFLoggerService();

    public static CFLoggerService getInstance() { return INSTANCE; }

    public void e(String tag, String message) { Log.e(tag, String.valueOf(message)); }
}
