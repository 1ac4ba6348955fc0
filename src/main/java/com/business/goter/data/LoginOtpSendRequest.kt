/*
 * Mobile number for an OTP login send, with device defaulting to "android".
 */
package com.business.goter.data

data class LoginOtpSendRequest(
    val mobile: String,
    val device: String = "android"
)
