/*
 * Holds the fields of a created add-money order. The numeric fields default to 0.0 and the
 * optional gateway fields to null.
 */
package com.business.goter.data

data class AddMoneyData(
    val order_id: String?,
    val amount: Double = 0.0,
    val payment_url: String?,
    val qr_image: String?,
    val upi: Upi?,
    val sdk_token: String? = null,
    val gateway: String? = null,
    val gateway_label: String? = null,
    val sdk: PgSdk? = null,
    val wallet_part: Double = 0.0,
    val pg_part: Double = 0.0,
)
