package com.business.goter.data

/**
 * Home figures: wallet balance, the user's name, today's transactions and whether Refer & Earn is on.
 */
data class Dashboard(
    val balance: Double = 0.0,
    val name: String? = null,
    val today: Today? = null,
    val refer_earn: Boolean = false,
)
