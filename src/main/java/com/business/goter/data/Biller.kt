package com.business.goter.data

/**
 * A BBPS biller: opt_input labels the consumer number and opt_input2 == "1" asks for a second field
 * (opt_msg); bill_fetch billers are fetched before they are paid. A *_type of "number" takes digits.
 */
data class Biller(
    val code: String? = null,
    val name: String? = null,
    val opt_input: String? = null,
    val opt_input2: String? = null,
    val opt_msg: String? = null,
    val bill_fetch: Boolean = false,
    val opt_input_type: String? = null,
    val opt_input2_type: String? = null,
)
