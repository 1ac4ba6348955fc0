/* Stand-in for the Cashfree SDK (see CFPaymentGatewayService): the headers of an API request. */
package com.cashfree.pg.core.hidden.utils;

import com.cashfree.pg.core.api.CFSession;
import java.util.HashMap;
import java.util.Map;

public final class CFNetworkUtil {
    /** A new map each call: callers add their own headers. */
    public static Map<String, String> getHeaders(CFSession session) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
