/*
 * Holds one record; its text fields must be passed, even if null, while the three amounts default
 * to 0.0.
 */
package com.business.goter.data

data class Txn(
    val ref: String?,
    val op_ref: String?,
    val number: String?,
    val operator: String?,
    val amount: Double = 0.0,
    val commission: Double = 0.0,
    val status: String?,
    val message: String?,
    val date: String?,
    val paid_online: Double = 0.0,
)
