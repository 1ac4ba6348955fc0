/*
 * Groups an order ID, hash name and hash string, plus an optional post_salt.
 */
package com.business.goter.data

data class PayuHashRequest(
    val order_id: String,
    val hash_name: String,
    val hash_string: String,
    val post_salt: String? = null
)
