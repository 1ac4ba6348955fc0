/*
 * Declares the Retrofit calls the app makes to its backend, each a suspend function whose relative
 * path Retrofit resolves against the client's base URL. Request bodies are either plain string
 * maps, whose keys the calling code picks, or request classes, and answers map onto the data
 * classes of this package. A call that returns a model throws HttpException on a non-2xx status,
 * which apiMessage turns into the backend's message, while payCreate returns the raw Response so
 * that an error status does not throw. A null @Query argument is left out of the URL.
 */
package com.business.goter.data

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's mobile API, relative to [ApiClient.baseUrl]. */
interface ApiService {
    @GET("branding")
    suspend fun branding(): Branding

    /**
     * AppViewModel.login sends the keys "mobile" and "password"; a token in the answer starts the
     * session, otherwise message is shown.
     */
    @POST("auth/login")
    suspend fun login(@Body body: Map<String, String>): AuthResponse

    /**
     * Same flow as login, with the keys "mobile" and "pin".
     */
    @POST("auth/login-pin")
    suspend fun loginPin(@Body body: Map<String, String>): AuthResponse

    /**
     * The returned token is held and sent back to verifyLoginOtp together with the mobile and the
     * typed code.
     */
    @POST("auth/otp/send")
    suspend fun sendLoginOtp(@Body req: LoginOtpSendRequest): PendingLoginOtp

    @POST("auth/otp/verify")
    suspend fun verifyLoginOtp(@Body body: Map<String, String>): AuthResponse

    /**
     * Keys name, mobile, email, password and referrer; an answer with a token signs in straight
     * away.
     */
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

    /**
     * With the defaults, from and to are dropped from the query and limit=50 is sent; ledger works
     * the same way.
     */
    @GET("history")
    suspend fun history(@Query("from") from: String? = null, @Query("to") to: String? = null, @Query("limit") limit: Int = 50): HistoryResponse

    @GET("ledger")
    suspend fun ledger(@Query("from") from: String? = null, @Query("to") to: String? = null, @Query("limit") limit: Int = 50): LedgerResponse

    @POST("complaints")
    suspend fun raiseComplaint(@Body req: RaiseComplaintRequest): MessageResponse

    // Profile and cashback: a wrong current password or PIN answers 422 (a 401 would end the session).
    @POST("me/password")
    suspend fun changePassword(@Body body: Map<String, String>): MessageResponse

    @POST("me/pin")
    suspend fun changePin(@Body body: Map<String, String>): MessageResponse

    @GET("earnings")
    suspend fun earnings(): EarningsResponse

    @GET("commission-chart")
    suspend fun commissionChart(): CommissionChartResponse

    @POST("pg/payu-hash")
    suspend fun payuHash(@Body req: PayuHashRequest): PayuHashResponse

    // ── Recharge, DTH, Google Play and the payment checkout ──
    @GET("operators")
    suspend fun operators(): OperatorsResponse

    @GET("number-info")
    suspend fun numberInfo(@Query("number") number: String): NumberInfoResponse

    @GET("plans")
    suspend fun plans(@Query("operator") code: String, @Query("circle") circle: String?): PlansResponse

    @GET("dth-info")
    suspend fun dthInfo(@Query("operator") code: String, @Query("number") number: String): DthInfoResponse

    @GET("operator-status")
    suspend fun operatorStatus(@Query("operator") code: String, @Query("service") service: String = "recharge"): OperatorStatusResponse

    /**
     * amount goes into the query as a Double's text, e.g. "199.0" for a 199 rupee payment.
     */
    @GET("commission")
    suspend fun commission(@Query("operator") code: String, @Query("amount") amount: Double): CommissionResponse

    @GET("payment-gateway")
    suspend fun paymentGateway(): PaymentGatewayResponse

    /** A refusal comes back as an error status with the same JSON body; PayApi reads either. */
    @POST("pay/create")
    suspend fun payCreate(@Body req: PayCreateRequest): Response<JsonObject>

    // ── Add money, the gateway checkout and pay online: each gateway order answers as AddMoneyData ──
    @POST("wallet/add-money")
    suspend fun addMoney(@Body body: Map<String, Int>): AddMoneyData

    @POST("pay/online")
    suspend fun payOnline(@Body req: PayOnlineRequest): AddMoneyData

    @POST("pay/verify")
    suspend fun payVerify(@Body req: PayVerifyRequest): AddMoneyStatus

    // ── Bill payment (BBPS) ──
    @GET("bbps/billers")
    suspend fun bbpsBillers(): BbpsBillersResponse

    /**
     * A null optional1 or optional2 is left out of the query, so billers without a second field
     * send only operator and number.
     */
    @GET("bbps/bill-fetch")
    suspend fun billFetch(@Query("operator") code: String, @Query("number") number: String, @Query("optional1") optional1: String?, @Query("optional2") optional2: String?): BillFetchResponse

    @GET("bbps/lpg/states")
    suspend fun lpgStates(): LpgListResponse

    @GET("bbps/lpg/districts")
    suspend fun lpgDistricts(@Query("state") state: String): LpgListResponse

    @GET("bbps/lpg/dealers")
    suspend fun lpgDealers(@Query("state") state: String, @Query("district") district: String): LpgDealersResponse
}
