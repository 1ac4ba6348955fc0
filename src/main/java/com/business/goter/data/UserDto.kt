package com.business.goter.data

/**
 * The signed-in user; has_pin tells whether a wallet PIN is set.
 */
data class UserDto(
    val name: String?,
    val mobile: String?,
    val email: String? = null,
    val kyc_status: String? = null,
    val has_pin: Boolean? = null,
    val balance: Double? = null,
)
