/*
 * Describes one fund request; amount defaults to 0.0, and every field but id may be null.
 */
package com.business.goter.data

data class FundReqItem(
    val id: Int,
    val amount: Double = 0.0,
    val utr_number: String? = null,
    val mode: String? = null,
    val bank_name: String? = null,
    val status: String? = null,
    val admin_note: String? = null,
    val date: String? = null,
)
