package com.business.goter.data

import com.google.gson.annotations.SerializedName

/**
 * A login code that was sent: token names it when verifying; testMode means the backend sends no
 * SMS and takes its test code.
 */
data class PendingLoginOtp(
    val token: String?,
    val message: String?,
    val masked: String?,
    @SerializedName("test_mode") val testMode: Boolean = false,
)
