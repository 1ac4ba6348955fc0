/*
 * Plans for an operator and circle, grouped by category; ok marks a successful lookup.
 */
package com.business.goter.data

data class PlansResponse(val ok: Boolean = false, val categories: List<PlanCat> = emptyList())
