/*
 * Holds a payment's service, operator, number and amount; circle defaults to null.
 */
package com.business.goter.data

data class PayOnlineRequest(
    val service: String,
    val service_type: String?,
    val operator: String,
    val number: String,
    val amount: Double,
    val circle: String? = null
)
