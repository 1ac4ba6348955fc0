package com.business.goter.data

/**
 * A fetched bill: ok with its [name, value] rows, the reference to pay it with and the amount
 * (locked unless editable); disabled where the biller's fetch is off; else a message.
 */
data class BillFetchResponse(
    val ok: Boolean = false,
    val disabled: Boolean = false,
    val rows: List<List<String>> = emptyList(),
    val refid: String? = null,
    val amount: String? = null,
    val editable: Boolean = false,
    val message: String? = null,
)
