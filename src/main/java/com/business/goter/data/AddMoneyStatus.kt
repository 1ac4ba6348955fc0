/*
 * Status of an add-money order. The amount defaults to 0.0, and kind and txn default to null.
 */
package com.business.goter.data

data class AddMoneyStatus(
    val order_id: String?,
    val status: String?,
    val message: String?,
    val amount: Double = 0.0,
    val kind: String? = null,
    val txn: Txn? = null
)
