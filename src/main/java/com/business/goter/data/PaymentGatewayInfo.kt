/*
 * Gateway settings that default to unavailable, with min 1, max 100000 and upi_only true.
 */
package com.business.goter.data

data class PaymentGatewayInfo(
    val available: Boolean = false,
    val key: String? = null,
    val label: String? = null,
    val methods: String? = null,
    val min: Int = 1,
    val max: Int = 100000,
    val upi_only: Boolean = true
)
