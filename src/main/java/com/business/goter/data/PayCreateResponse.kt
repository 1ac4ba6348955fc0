package com.business.goter.data

import com.google.gson.JsonObject

/**
 * Every field has a default, so missing keys leave success false and balance zero.
 */
data class PayCreateResponse(
    val success: Boolean = false,
    val message: String? = null,
    val code: String? = null,
    val mode: String? = null,
    /** Parsed on demand by [PayApi.txnOf] or [PayApi.orderOf]. */
    val data: JsonObject? = null,
    val balance: Double = 0.0
)
