/*
 * Forwards one outcome to a ResultListener: whichever of verify or fail runs first is delivered,
 * and every later call to either is ignored. hasPublished lets callers check whether an outcome
 * has already gone out.
 */
package com.cashfree.pg.ui.hidden.seamless;

import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.utils.CFErrorResponse;

final class SeamlessResultDispatcher {

    private static final String NO_UPI_APP_INSTALLED = "No UPI apps installed on this device";
    private static final String NO_UPI_APP_INSTALLED_CODE = "upi_apps_not_found";
    private static final String REQUEST_FAILED = "request_failed";

    private final ResultListener listener;
    private boolean published;

    SeamlessResultDispatcher(ResultListener listener) {
        this.listener = listener;
    }

    void verify(String orderId) {
        if (published) return;
        published = true;
        listener.onVerify(orderId);
    }

    void fail(String orderId, CFErrorResponse errorResponse) {
        if (published) return;
        published = true;
        // A null order id reaches the listener as an empty string; verify passes its id unchanged.
        listener.onFailure(orderId == null ? "" : orderId, errorResponse);
    }

    boolean hasPublished() {
        return published;
    }

    static CFErrorResponse noUpiAppsInstalled() {
        // Builds a new CFErrorResponse on each call from the FAILED state name and this class's
        // fixed message and codes.
        return new CFErrorResponse(TxnState.FAILED.name(), NO_UPI_APP_INSTALLED,
                NO_UPI_APP_INSTALLED_CODE, REQUEST_FAILED);
    }

    interface ResultListener {
        void onVerify(String orderId);

        void onFailure(String orderId, CFErrorResponse errorResponse);
    }
}
