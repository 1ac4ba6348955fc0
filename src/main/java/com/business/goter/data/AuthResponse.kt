package com.business.goter.data

/**
 * Answer of the sign-in and register calls: a token (with the user) signs in, need_otp asks for a
 * code first, and message explains either that or a refusal.
 */
data class AuthResponse(
    val success: Boolean = false,
    val message: String? = null,
    val token: String? = null,
    val user: UserDto? = null,
    val need_otp: Boolean = false,
)
