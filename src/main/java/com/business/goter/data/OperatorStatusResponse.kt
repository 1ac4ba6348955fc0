package com.business.goter.data

/** Whether an operator takes payments now; reason says why not. */
data class OperatorStatusResponse(val available: Boolean = true, val reason: String? = null)
