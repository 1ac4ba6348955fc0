package com.business.goter.data

/** A recharge plan; amount is text as the operator writes it, e.g. "299" or "₹1,250.00". */
data class Plan(val amount: String? = null, val desc: String? = null, val validity: String? = null)
