package com.cashfree.pg.core.hidden.analytics;

/**
 * Pure predicates for the core-result flow: whether a request keeps its tracking id and whether
 * its buffered events are uploaded.
 */
public final class CheckoutFlowAnalytics {

    private CheckoutFlowAnalytics() {}

    /** Keep the tracking id while any of its checkout attempts is still in flight. */
    public static boolean keepTrackingId(boolean hasFutureCheckouts, boolean hasPendingCheckout) {
        // True while either flag is set, so the id is dropped only once neither future nor pending
        // checkouts remain.
        return hasFutureCheckouts || hasPendingCheckout;
    }

    /** A finished checkout reports its events unless another checkout is still running. */
    public static boolean uploadOnCoreResult(boolean hasFutureCheckouts, boolean hasPendingCheckout) {
        // The exact negation of keepTrackingId, so for the same flags a request either keeps its
        // id or uploads, never both.
        return !hasFutureCheckouts && !hasPendingCheckout;
    }
}
