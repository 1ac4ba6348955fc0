/*
 * Holds one payment's details, with display rows as label-value pairs; the optional fields default
 * to null and requirePin defaults to false.
 */
package com.business.goter.ui

/**
 * As a data class, its equals and copy cover all thirteen constructor properties, including the
 * rows list.
 */
data class PendingPayment(
    val service: String,
    val heading: String,
    val subtitle: String,
    val rows: List<Pair<String, String>>,
    val operatorCode: String,
    val number: String,
    val amount: Double,
    val circle: String? = null,
    val optional1: String? = null,
    val refid: String? = null,
    val downMessage: String? = null,
    val requirePin: Boolean = false,
    val serviceType: String? = null
)
