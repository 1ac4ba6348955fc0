/* Stand-in for the Cashfree SDK (see CheckoutConfigRequestHandler): a checkout config, the payment modes it offers. */
package com.cashfree.pg.core.hidden.network.response.models;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CheckoutConfigResponse {
    private final List<String> paymentModes;

    private CheckoutConfigResponse(List<String> paymentModes) { this.paymentModes = paymentModes; }

    public static CheckoutConfigResponse GET(JSONObject json) throws JSONException {
        JSONArray modes = json.getJSONArray("payment_modes");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < modes.length(); i++) list.add(modes.getString(i));
        return new CheckoutConfigResponse(list);
    }

    public List<String> getPaymentModes() { return paymentModes; }
}
