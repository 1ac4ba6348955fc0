/*
 * Holds a success flag, optional hash and message, defaulting to false and null.
 */
package com.business.goter.data

data class PayuHashResponse(
    val success: Boolean = false,
    val hash: String? = null,
    val message: String? = null
)
