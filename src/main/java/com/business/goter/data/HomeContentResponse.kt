/*
 * Pairs a success flag with home content, which is null by default.
 */
package com.business.goter.data

data class HomeContentResponse(
    val success: Boolean,
    val data: HomeContent? = null,
)
