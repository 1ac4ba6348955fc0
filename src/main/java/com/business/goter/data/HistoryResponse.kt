/*
 * Wraps the transaction list that the history call returns.
 */
package com.business.goter.data

data class HistoryResponse(val data: List<Txn> = emptyList())
