package com.business.goter.data

// ── Wallet ledger ──
data class Ledger(
    val id: Int,
    val type: String?,
    val amount: Double = 0.0,
    val balance: Double = 0.0,
    val description: String?,
    val reference: String?,
    val date: String?,
    val kind: String? = null,
    val via: String? = null,
    val title: String? = null,
)
