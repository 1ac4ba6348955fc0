package com.business.goter.data

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Pay-create call. The body (or the error body on a non-2xx status) is parsed manually via Gson,
 * falling back to a human-readable error response when it is missing or unparsable.
 */
object PayApi {
    private val gson = Gson()

    suspend fun create(req: PayCreateRequest): PayCreateResponse {
        val resp = ApiClient.service.payCreate(req)
        // A non-2xx status has no body, so the error body is read instead. If both are absent, raw
        // is null, Gson returns null and the fallback applies.
        val raw = resp.body()?.toString() ?: resp.errorBody()?.string()
        // Parse exceptions are swallowed, and the fallback message keeps the HTTP status code.
        return runCatching { gson.fromJson(raw, PayCreateResponse::class.java) }
            .getOrNull()
            ?: PayCreateResponse(
                success = false,
                message = "Server error (${resp.code()}). Please try again."
            )
    }

    /** Unwrap the `data` payload into a [Txn]. Returns null if missing or unparsable. */
    fun txnOf(res: PayCreateResponse): Txn? {
        val obj = res.data ?: return null
        return runCatching { gson.fromJson(obj, Txn::class.java) }.getOrNull()
    }

    /** Unwrap `data` into an [AddMoneyData]. Returns null if missing or unparsable. */
    fun orderOf(res: PayCreateResponse): AddMoneyData? {
        val obj = res.data ?: return null
        return runCatching { gson.fromJson(obj, AddMoneyData::class.java) }.getOrNull()
    }
}
