package com.cashfree.pg.ui.hidden.lottie;

/**
 * The animation uses a Lottie capability outside this loader's explicit feature set.
 */
final class UnsupportedLottieException extends Exception {

    UnsupportedLottieException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure as the cause while signalling the same unsupported condition.
     */
    UnsupportedLottieException(String message, Throwable cause) {
        super(message, cause);
    }
}
