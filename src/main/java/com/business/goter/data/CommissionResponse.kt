package com.business.goter.data

/** What the user earns (cashback) on a payment of the asked amount to the asked operator. */
data class CommissionResponse(val earning: Double = 0.0)
