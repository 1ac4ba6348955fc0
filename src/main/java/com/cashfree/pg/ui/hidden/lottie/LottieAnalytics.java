/*
 * Builds the string map attached to Lottie failure reports: the failing stage, an optional
 * animation label, and a short reason taken from the throwable.
 */
package com.cashfree.pg.ui.hidden.lottie;

import java.util.HashMap;
import java.util.Map;

/** Shared failure classification for Lottie analytics. */
final class LottieAnalytics {

    static final String STAGE_LOAD = "load";
    static final String STAGE_DRAW = "draw";

    /**
     * Longest reason kept, so oversized exception messages do not bloat reports.
     */
    static final int MAX_REASON_LENGTH = 200;

    private LottieAnalytics() {}

    static Map<String, String> failureData(String stage,
                                           String animation,
                                           Throwable throwable) {
        // The animation and reason keys are left out entirely when their inputs are null.
        Map<String, String> data = new HashMap<>();
        data.put("stage", stage);
        if (animation != null) {
            data.put("animation", animation);
        }
        if (throwable != null) {
            data.put("reason", reason(throwable));
        }
        return data;
    }

    /**
     * Simple class name plus message, joined by a colon and space; the joined text is cut to the
     * first 200 characters.
     */
    private static String reason(Throwable throwable) {
        String summary = throwable.getClass().getSimpleName();
        if (throwable.getMessage() != null) {
            summary += ": " + throwable.getMessage();
        }
        return summary.length() > MAX_REASON_LENGTH ? summary.substring(0, MAX_REASON_LENGTH) : summary;
    }
}
