package com.business.goter.data

/**
 * The app's look and start-up settings from the backend; every field may be absent.
 */
data class Branding(
    val app_name: String? = null,
    val primary_color: String? = null,
    val logo: String? = null,
    val logo_white: String? = null,
    val tagline: String? = null,
    val support_phone: String? = null,
    val login_mode: String? = null,
    val update: AppUpdate? = null,
)

/**
 * Version gate: min_code is the oldest version code still allowed (with force), latest_code the
 * newest one released.
 */
data class AppUpdate(
    val force: Boolean = false,
    val min_code: Int = 0,
    val latest_code: Int = 0,
    val url: String? = null,
    val message: String? = null,
)
