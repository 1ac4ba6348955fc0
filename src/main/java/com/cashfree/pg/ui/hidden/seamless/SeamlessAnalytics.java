/*
 * Builds string maps of analytics attributes. One map carries a payment error's code and message;
 * the other carries the chosen UPI app, its list position and whether it was preselected. Null
 * string values are left out rather than stored.
 */
package com.cashfree.pg.ui.hidden.seamless;

import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUPIApp;

import java.util.HashMap;
import java.util.Map;

final class SeamlessAnalytics {

    private SeamlessAnalytics() {
    }

    static Map<String, String> errorData(CFErrorResponse errorResponse) {
        Map<String, String> data = new HashMap<>();
        // A null response gives an empty map that callers can still add to.
        if (errorResponse == null) return data;
        putIfPresent(data, "code", errorResponse.getCode());
        putIfPresent(data, "message", errorResponse.getMessage());
        return data;
    }

    static Map<String, String> paymentData(CFUPIApp app, int position, boolean preselected) {
        Map<String, String> data = new HashMap<>();
        // The app must be non-null, but its id and name may be null. Position and preselected are
        // always written.
        putIfPresent(data, "app_id", app.getAppId());
        putIfPresent(data, "app_name", app.getDisplayName());
        data.put("position", String.valueOf(position));
        data.put("preselected", String.valueOf(preselected));
        return data;
    }

    private static void putIfPresent(Map<String, String> data, String key, String value) {
        if (value != null) data.put(key, value);
    }
}
