/*
 * Fetches the checkout configuration for a payment on the supplied executor and hands a parsed
 * CheckoutConfigResponse, or an error, to a caller-supplied listener. Each fetch creates a new
 * request handler and records it as the current one so that cancel() can reach it. The handler
 * gets network details: connectivity from the injected checks, and headers built from the
 * payment's session. It reports raw text or an error to an inner listener, which parses the text,
 * forwards the outcome and then releases the handler if it is still the current one.
 */
package com.cashfree.pg.core.hidden.repo;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.network.CheckoutConfigRequestHandler;
import com.cashfree.pg.core.hidden.network.ICheckoutConfigResponseListener;
import com.cashfree.pg.core.hidden.network.IConfigNetworkResponseListener;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.core.hidden.utils.ErrorConstants;
import com.cashfree.pg.network.INetworkChecks;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutConfigRepo {

    private static final String TAG = "CheckoutConfigRepo";

    private final ExecutorService executorService;
    private final INetworkChecks networkChecks;
    /**
     * Holds the handler of the latest fetch. It is null before any fetch and after that fetch has
     * delivered its result. Each new fetch replaces it, so cancel() only ever reaches the most
     * recent request.
     */
    private CheckoutConfigRequestHandler checkoutConfigRequestHandler;

    public CheckoutConfigRepo(ExecutorService executorService, INetworkChecks networkChecks) {
        this.executorService = executorService;
        this.networkChecks = networkChecks;
    }

    public void getCheckoutConfigData(CFPayment cfPayment, final ICheckoutConfigResponseListener
            checkoutConfigResponseListener) {

        // The local copy lets each callback compare against the field, so it clears the field only
        // while the field still belongs to this fetch.
        final CheckoutConfigRequestHandler handler = CheckoutConfigRequestHandler.GET(cfPayment, executorService);
        this.checkoutConfigRequestHandler = handler;

        // The handler reads connectivity and headers through these callbacks rather than from
        // values fixed when the fetch starts.
        INetworkDetails networkDetails = new INetworkDetails() {
            @Override
            public boolean isNetworkConnected() {
                return networkChecks.isNetworkConnected();
            }

            @Override
            public Map<String, String> getDefaultHeaders() {
                CFSession cfSession = cfPayment.getCfSession();
                // The returned map is written to on the next line, so CFNetworkUtil must hand back
                // a mutable map.
                Map<String, String> headers = CFNetworkUtil.getHeaders(cfSession);
                // The checkout session id travels as a header.
                headers.put("x-chxs-id", cfSession.getPaymentSessionID());
                return headers;
            }
        };

        IConfigNetworkResponseListener responseListener = new IConfigNetworkResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A JSONException here can come from parsing the raw text or from
                    // CheckoutConfigResponse.GET; both land in the catch below.
                    CheckoutConfigResponse checkoutConfigResponse = CheckoutConfigResponse.GET(jsonObject);
                    // With no listener the parsed result is dropped, but the handler is still
                    // released further down.
                    if(checkoutConfigResponseListener != null) {
                        checkoutConfigResponseListener.onSuccess(checkoutConfigResponse);
                    }
                } catch (JSONException e) {
                    // A parse failure is turned into a failure response that carries the fixed
                    // configuration-read message, instead of passing the raw exception to the
                    // caller.
                    CFLoggerService.getInstance().e(TAG, e.getMessage());
                    if (checkoutConfigResponseListener != null) {
                        checkoutConfigResponseListener.onFailure(
                                CFUtil.getResponseFromError(CFUtil.getFailedResponse(ErrorConstants.CHECKOUT_CONFIG_JSON_ERROR)));
                    }
                }

                // Cleared after success and after a parse failure, so a later cancel() does
                // nothing, unless a newer fetch has taken the field. This runs after the listener
                // callback returns.
                if (checkoutConfigRequestHandler == handler) checkoutConfigRequestHandler = null;
            }

            @Override
            public void onFailure(CFErrorResponse error) {
                if(checkoutConfigResponseListener != null) {
                    checkoutConfigResponseListener.onFailure(error);
                }
                // Cleared on the failure path as well, so the handler is never kept once a result
                // has been delivered; a newer fetch's handler stays.
                if (checkoutConfigRequestHandler == handler) checkoutConfigRequestHandler = null;
            }
        };
        // Starts the request. Here the field is the same handler as the local copy, and results
        // come back only through responseListener.
        checkoutConfigRequestHandler.execute(networkDetails, responseListener);
    }

    public void cancel() {
        // Does nothing once the latest fetch has delivered a result, because both callbacks clear
        // this field.
        if(checkoutConfigRequestHandler != null) {
            checkoutConfigRequestHandler.cancel();
        }
    }
}
