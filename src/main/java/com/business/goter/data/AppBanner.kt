package com.business.goter.data

/**
 * A home banner: link, when set, is where a tap leads.
 */
data class AppBanner(
    val image: String?,
    val title: String? = null,
    val link: String? = null,
)
