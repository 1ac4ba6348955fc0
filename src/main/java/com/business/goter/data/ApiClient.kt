package com.business.goter.data

import android.os.Build
import com.business.goter.Prefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    /** Fired when an authenticated request gets 401/403; the stored token is cleared first. */
    @Volatile var onAuthExpired: (() -> Unit)? = null

    /** Fired when the server answers 403 with a body marking the license as inactive. */
    @Volatile var onLicenseInactive: (() -> Unit)? = null

    /**
     * Fired by the interceptor when the server answers 503
     * {"maintenance":true,...}, with the message extracted from the body if any.
     */
    @Volatile var onMaintenance: ((message: String?) -> Unit)? = null

    // Heuristic check for running on an emulator, based on build properties.
    private fun isEmulator(): Boolean {
        val sigs = Build.FINGERPRINT + Build.MODEL + Build.HARDWARE + Build.PRODUCT
        return listOf("generic", "emulator", "ranchu", "goldfish", "sdk_gphone", "Android SDK built for")
            .any { sigs.contains(it, ignoreCase = true) }
    }

    fun baseUrl(): String {
        // The goter.api_url setting points the app at another backend (the stand-in in stubs/).
        val base =
            System.getProperty("goter.api_url", "https://demo.backend.example/api/mobile/")

        Regex("^http://(192\\.168\\.|10\\.|172\\.(1[6-9]|2\\d|3[01])\\.|127\\.|localhost)")
            .containsMatchIn(base)

        return base
    }

    /**
     * Built once on first use and shared by every call, so the base URL and interceptors are fixed
     * at that point.
     */
    val service: ApiService by lazy {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            // peekBody so the original response keeps its body for Retrofit's
            // error parsing downstream.
            .addInterceptor(
                Interceptor { chain ->
                    val hadToken = Prefs.token != null
                    // The token is read again for each request, so a new login applies without
                    // rebuilding the client.
                    val req = chain.request().newBuilder()
                        .header("Accept", "application/json").apply {
                            Prefs.token?.let {
                                header(
                                    "Authorization",
                                    "Bearer $it"
                                )
                            }
                        }
                        .build()
                    // The license and maintenance checks return early, so those responses never
                    // clear the token, even on 403.
                    val res = chain.proceed(req)
                    // Only a 403 whose body says {"license":"inactive"} triggers
                    // the license callback; only the first 2048 bytes are scanned.
                    if (res.code == 403) {
                        // peekBody copies at most 2048 bytes without consuming the body; a read
                        // failure yields "", so no callback fires.
                        val head = try {
                            res.peekBody(2048).string()
                        } catch (_: Exception) {
                            ""
                        }
                        // Plain substring match: both words only need to appear somewhere in the
                        // first 2048 bytes, not as one key/value pair.
                        if (head.contains("\"license\"") && head.contains("\"inactive\"")) {
                            // Callbacks run on the thread executing the request, not the main
                            // thread.
                            onLicenseInactive?.invoke()
                            return@Interceptor res
                        }
                    }
                    // Maintenance: fire the callback and pass the response through.
                    if (res.code == 503) {
                        val head = try {
                            res.peekBody(2048).string()
                        } catch (_: Exception) {
                            ""
                        }
                        // Needs the exact text "maintenance":true with no space after the colon.
                        if (head.contains("\"maintenance\":true")) {
                            // Captures the raw JSON string, so escapes such as \" stay as written;
                            // msg is null when there is no message key.
                            val msg = Regex("\"message\":\"((?:[^\"\\\\]|\\\\.)*)\"")
                                .find(head)?.groupValues?.get(1)
                            onMaintenance?.invoke(msg)
                            return@Interceptor res
                        }
                    }
                    // Only treat 401/403 as an expired session when the
                    // request carried a bearer token.
                    if (hadToken && (res.code == 401 || res.code == 403)) {
                        // The token is cleared before the callback, so the handler already sees a
                        // logged-out state.
                        Prefs.token = null
                        onAuthExpired?.invoke()
                    }
                    // Everything else, including a 401 on a request sent without a token, passes
                    // through unchanged.
                    res
                }
            )
            .addInterceptor(logging)
            .build()

        // The base URL ends in "/", which Retrofit requires for relative endpoint paths.
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
