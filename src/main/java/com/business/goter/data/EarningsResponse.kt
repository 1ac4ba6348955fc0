package com.business.goter.data

/** Cashback entries, newest first, and the total earned. */
data class EarningsResponse(val data: List<Earning> = emptyList(), val total: Double = 0.0)
