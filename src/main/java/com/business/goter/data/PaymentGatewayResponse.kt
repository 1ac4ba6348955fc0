/*
 * Pairs a success flag with optional gateway info, defaulting to false and null.
 */
package com.business.goter.data

data class PaymentGatewayResponse(
    val success: Boolean = false,
    val data: PaymentGatewayInfo? = null
)
