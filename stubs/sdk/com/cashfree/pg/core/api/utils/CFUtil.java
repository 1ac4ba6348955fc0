/* Stand-in for the Cashfree SDK (see CFPaymentGatewayService): failure answers in the API's JSON form. */
package com.cashfree.pg.core.api.utils;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public final class CFUtil {
    public static JSONObject getFailedResponse(String message) {
        Map<String, String> error = new HashMap<>();
        error.put("status", "FAILED");
        error.put("message", message);
        error.put("code", "request_failed");
        error.put("type", "request_failed");
        return new JSONObject(error);
    }

    public static CFErrorResponse getResponseFromError(JSONObject error) {
        return new CFErrorResponse(error.optString("status"), error.optString("message"),
                error.optString("code"), error.optString("type"));
    }
}
