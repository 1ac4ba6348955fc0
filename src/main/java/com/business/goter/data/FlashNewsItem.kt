/*
 * Carries one news message by id; its type defaults to "info".
 */
package com.business.goter.data

data class FlashNewsItem(
    val id: Int,
    val message: String,
    val type: String? = "info",
)
