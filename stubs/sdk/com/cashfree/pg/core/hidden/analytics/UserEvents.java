/* Stand-in for the Cashfree SDK (see CFPaymentGatewayService): the analytics events. */
package com.cashfree.pg.core.hidden.analytics;

public enum UserEvents { LOTTIE_ANIMATION_FAILED }
