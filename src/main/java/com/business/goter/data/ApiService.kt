package com.business.goter.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The backend's mobile API, relative to [ApiClient.baseUrl]. */
interface ApiService {
    @GET("branding")
    suspend fun branding(): Branding

    @POST("pg/payu-hash")
    suspend fun payuHash(@Body req: PayuHashRequest): PayuHashResponse
}
