package com.business.goter.data

/**
 * One cashback entry: what it was earned on, when (as shown), its transaction's status and the
 * amount earned.
 */
data class Earning(
    val title: String = "",
    val date: String = "",
    val status: String = "",
    val amount: Double = 0.0,
)
