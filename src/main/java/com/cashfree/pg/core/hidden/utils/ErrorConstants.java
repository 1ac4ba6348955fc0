/*
 * Holds the messages used to build failure responses when configuration JSON cannot be parsed.
 */
package com.cashfree.pg.core.hidden.utils;

public final class ErrorConstants {
    private ErrorConstants() {

    }
    public static final String CHECKOUT_CONFIG_JSON_ERROR = "Unable to read checkout configuration";
    public static final String CONFIG_JSON_ERROR = "Unable to read payment configuration";
}
