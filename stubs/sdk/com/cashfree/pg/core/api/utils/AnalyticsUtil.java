/* Stand-in for the Cashfree SDK's analytics (see CFPaymentGatewayService): an event is logged. */
package com.cashfree.pg.core.api.utils;

import android.util.Log;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import java.util.Map;

public final class AnalyticsUtil {
    public static void addEvent(UserEvents event, Map<String, String> data) {
        Log.i("AnalyticsUtil", event.name() + " " + data);
    }
}
