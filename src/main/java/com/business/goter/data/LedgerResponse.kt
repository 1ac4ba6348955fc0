/*
 * Wraps the ledger entries that the ledger call returns.
 */
package com.business.goter.data

data class LedgerResponse(val data: List<Ledger> = emptyList())
