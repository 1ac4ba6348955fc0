package com.business.goter.data

/** One row of a DTH customer lookup, e.g. "Customer Name" and its value. */
data class DthInfoItem(val label: String? = null, val value: String? = null)
