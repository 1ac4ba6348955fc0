/*
 * Groups banners and news items, each an empty list by default.
 */
package com.business.goter.data

data class HomeContent(
    val banners: List<AppBanner> = emptyList(),
    val news: List<FlashNewsItem> = emptyList(),
)
