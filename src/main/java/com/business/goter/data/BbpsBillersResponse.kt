package com.business.goter.data

/** The biller catalogue by category. */
data class BbpsBillersResponse(val categories: List<BbpsCategory> = emptyList())
