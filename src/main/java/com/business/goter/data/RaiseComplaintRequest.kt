package com.business.goter.data

/**
 * A complaint; transactionRef names the transaction it is about, when there is one.
 */
data class RaiseComplaintRequest(
    val subject: String,
    val message: String,
    val transactionRef: String? = null,
)
