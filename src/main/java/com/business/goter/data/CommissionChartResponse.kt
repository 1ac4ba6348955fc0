package com.business.goter.data

/** Cashback rates: per mobile and DTH operator, and per BBPS group of billers. */
data class CommissionChartResponse(
    val mobile: List<CommRate>? = null,
    val dth: List<CommRate>? = null,
    val bbps: List<CommGroup>? = null,
)

/** One BBPS group's rates, e.g. "Electricity". */
data class CommGroup(val name: String = "", val items: List<CommRate> = emptyList())

/**
 * One rate: mode "charge" is a fee the user pays, anything else cashback; type "percent" is a
 * percentage of the amount, anything else rupees.
 */
data class CommRate(
    val operator: String? = null,
    val mode: String? = null,
    val type: String? = null,
    val value: Double = 0.0,
)
