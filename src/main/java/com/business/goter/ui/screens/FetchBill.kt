/*
 * Fetches a bill for the selected biller and customer number, then writes the result into Compose
 * state owned by the caller. On success it stores the bill rows, reference id, lock flag and
 * amount. When fetching is disabled it sets an inline error. Any other failure sets popup text.
 */
package com.business.goter.ui.screens

import androidx.compose.runtime.MutableState

import com.business.goter.data.ApiClient
import com.business.goter.data.Biller

internal suspend fun fetchBillDetails(
    fetching: MutableState<Boolean>, fetchErr: MutableState<String?>,
    biller: MutableState<Biller?>, number: MutableState<String>, extra: MutableState<String>,
    billRows: MutableState<List<List<String>>>, billRefid: MutableState<String?>,
    amountLocked: MutableState<Boolean>, fetched: MutableState<Boolean>,
    amount: MutableState<String>, fetchPopup: MutableState<String?>
) {
    // fetching is reset in finally, so a spinner bound to it stops on every path. If no biller is
    // set, the !! throws, and the catch turns that into the generic popup.
    fetching.value = true; fetchErr.value = null
    try {
        val r = ApiClient.service.billFetch(
            biller.value!!.code ?: "",
            number.value, extra.value.ifBlank { null }, null
        )
        if (r.ok) {
            billRows.value = r.rows; billRefid.value = r.refid
            amountLocked.value = !r.editable; fetched.value = true
            // Paise are dropped and only digits kept (the amount is whole rupees), so "1,250.00"
            // becomes "1250". An amount with no digits leaves the field unchanged.
            r.amount?.let { a -> val d = a.substringBefore('.').filter { it.isDigit() }; if (d.isNotBlank()) amount.value = d }
        } else if (r.disabled) {
            // A disabled fetch still counts as fetched, but the amount stays editable.
            fetched.value = true; amountLocked.value = false
            fetchErr.value = "Bill fetch abhi band hai — amount khud daalein."
        } else fetchPopup.value = r.message ?: "Bill fetch failed. Please check the details and try again."
    } catch (e: Exception) { fetchPopup.value = "Could not fetch bill. Please try again." } finally { fetching.value = false }
}
