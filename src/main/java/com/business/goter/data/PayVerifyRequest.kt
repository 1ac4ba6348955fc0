/*
 * Wraps a single order ID, the only value this request carries.
 */
package com.business.goter.data

data class PayVerifyRequest(
    val order_id: String
)
