package com.business.goter.data

/** A category of plans, e.g. "Unlimited" or "Data". */
data class PlanCat(val name: String? = null, val plans: List<Plan> = emptyList())
