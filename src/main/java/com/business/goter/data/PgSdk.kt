/*
 * Holds one immutable bundle of order, customer and session values, with no checks on them.
 */
package com.business.goter.data

/**
 * Text fields default to null and both flags default to false, so callers name only what they set.
 */
data class PgSdk(
    val key: String? = null,
    val order_id: String? = null,
    val amount: String? = null,
    val name: String? = null,
    val contact: String? = null,
    val email: String? = null,
    val session: String? = null,
    val env: String? = null,
    val txnid: String? = null,
    val productinfo: String? = null,
    val firstname: String? = null,
    val phone: String? = null,
    val surl: String? = null,
    val furl: String? = null,
    val udf1: String? = null,
    val hash: String? = null,
    val production: Boolean = false,
    val upi_only: Boolean = false,
)
