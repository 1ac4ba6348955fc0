package com.business.goter.data

/**
 * DTH customer lookup: ok with the rows and a suggested amount, disabled where the operator has no
 * lookup, or a message saying why nothing was found.
 */
data class DthInfoResponse(
    val ok: Boolean = false,
    val disabled: Boolean = false,
    val info: List<DthInfoItem> = emptyList(),
    val suggest: String? = null,
    val message: String? = null,
)
