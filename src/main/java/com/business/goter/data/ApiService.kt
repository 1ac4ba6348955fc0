package com.business.goter.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's mobile API, relative to [ApiClient.baseUrl]. */
interface ApiService {
    @GET("branding")
    suspend fun branding(): Branding

    @POST("auth/login")
    suspend fun login(@Body body: Map<String, String>): AuthResponse

    @POST("auth/login-pin")
    suspend fun loginPin(@Body body: Map<String, String>): AuthResponse

    @POST("auth/otp/send")
    suspend fun sendLoginOtp(@Body req: LoginOtpSendRequest): PendingLoginOtp

    @POST("auth/otp/verify")
    suspend fun verifyLoginOtp(@Body body: Map<String, String>): AuthResponse

    @POST("auth/register")
    suspend fun register(@Body body: Map<String, String>): AuthResponse

    @POST("auth/forgot")
    suspend fun forgotPassword(@Body body: Map<String, String>): PendingLoginOtp

    @POST("auth/reset")
    suspend fun resetPassword(@Body body: Map<String, String>): MessageResponse

    @GET("me")
    suspend fun me(): MeResponse

    @GET("dashboard")
    suspend fun dashboard(): Dashboard

    @GET("home")
    suspend fun homeContent(): HomeContentResponse

    @GET("history")
    suspend fun history(@Query("from") from: String? = null, @Query("to") to: String? = null, @Query("limit") limit: Int = 50): HistoryResponse

    @GET("ledger")
    suspend fun ledger(@Query("from") from: String? = null, @Query("to") to: String? = null, @Query("limit") limit: Int = 50): LedgerResponse

    @POST("complaints")
    suspend fun raiseComplaint(@Body req: RaiseComplaintRequest): MessageResponse

    @POST("pg/payu-hash")
    suspend fun payuHash(@Body req: PayuHashRequest): PayuHashResponse
}
