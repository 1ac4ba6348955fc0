package com.business.goter.data

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Verifies the license key against the license endpoint. Every verdict is cached in
 * SharedPreferences; we re-verify at most every 6 h (10 min while locked). If the check
 * yields no verdict, the cached state is kept.
 */
object LicenseCheck {

    private const val OK_EVERY_MS = 6L * 60 * 60 * 1000        // re-verify a valid cache every 6 h
    private const val LOCKED_EVERY_MS = 10L * 60 * 1000        // re-verify a locked cache every 10 min

    private fun sp(ctx: Context) = ctx.getSharedPreferences("goter_lic", Context.MODE_PRIVATE)

    /** Last known state from the cache; false before any verdict. */
    fun locked(ctx: Context): Boolean = sp(ctx).getBoolean("locked", false)

    /** Host of the API base, without scheme, path, port and "www.". */
    fun domain(): String =
        "https://demo.vendor.example/api/mobile/".lowercase()
            .removePrefix("https://").removePrefix("http://")
            .substringBefore('/').substringBefore(':').removePrefix("www.")

    /** Verifies the key against the license server and updates the cached state. */
    suspend fun check(ctx: Context, force: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        val key = "XXXX-XXXX-XXXX-XXXX".trim()
        // The goter.license_url setting points the check at another licence server; blank keeps this one.
        val base = System.getProperty("goter.license_url").orEmpty().trim()
            .ifEmpty { "https://license.vendor.example/api/license".trim() }
        val prefs = sp(ctx)
        val cachedLocked = prefs.getBoolean("locked", false)
        // With no key or endpoint, nothing is verified or written; the cached state is returned.
        if (key.isEmpty() || base.isEmpty()) return@withContext cachedLocked

        // A locked cache is rechecked after 10 min, a valid one after 6 h.
        val interval = if (cachedLocked) LOCKED_EVERY_MS else OK_EVERY_MS
        // "at" is 0 before any check, so the first call always goes to the network.
        if (!force && System.currentTimeMillis() - prefs.getLong("at", 0L) < interval) {
            return@withContext cachedLocked
        }

        // null means no verdict: network error, 429, 5xx, or a body without "ok".
        val verdict: Boolean? = try {
            val client = OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            val form = FormBody.Builder()
                .add("key", key)
                .add("domain", domain())
                .add("src", "app")
                .build()
            // Adds do=verify with "&" if base already has a query, else "?".
            val url = base + (if (base.contains('?')) "&" else "?") + "do=verify"
            val req = Request.Builder().url(url).post(form).header("Accept", "application/json").build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // rate-limited / server error → keep the last known state, don't flip.
                if (resp.code >= 500 || resp.code == 429) null
                else {
                    // An unparseable body yields no verdict rather than a lock.
                    val j = try { JSONObject(body) } catch (_: Exception) { null }
                    // {"ok":true} → verified; {"ok":false} → locked; anything else → no verdict.
                    if (j != null && j.has("ok")) !j.optBoolean("ok", false) else null
                }
            }
        } catch (_: Exception) { null }

        // Verdict found → use it. No verdict → keep the cached state.
        val nowLocked = verdict ?: cachedLocked

        // The timestamp is stored even without a verdict, so a failed check also waits the full
        // interval.
        prefs.edit().putBoolean("locked", nowLocked).putLong("at", System.currentTimeMillis()).apply()
        nowLocked
    }
}
