/*
 * Operator and circle details for a number, plus two flags; every field defaults to false or null.
 */
package com.business.goter.data

data class NumberInfoResponse(
    val ok: Boolean = false,
    val disabled: Boolean = false,
    val operator: String? = null,
    val operator_code: String? = null,
    val circle: String? = null,
    val circle_code: String? = null
)
