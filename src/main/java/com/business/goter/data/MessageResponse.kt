package com.business.goter.data

/**
 * Plain answer of a call that changes something: whether it worked, and what to tell the user.
 */
data class MessageResponse(
    val success: Boolean = false,
    val message: String = "",
)
