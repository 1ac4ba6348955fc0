/*
 * Input to PayApi.create: service_type must be passed even though it may be null, while circle,
 * optional1, refid and pin default to null.
 */
package com.business.goter.data

data class PayCreateRequest(
    val mode: String,
    val service: String,
    val service_type: String?,
    val operator: String,
    val number: String,
    val amount: Double,
    val circle: String? = null,
    val optional1: String? = null,
    val refid: String? = null,
    val pin: String? = null
)
