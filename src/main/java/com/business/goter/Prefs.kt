/*
 * A process-wide key-value store over one private SharedPreferences file, holding the session
 * token, branding values, login choices and a notification counter. init must run before any
 * property is read or written, because sp is lateinit and throws until it is set. Every setter
 * writes with apply, so values are persisted asynchronously.
 */
package com.business.goter

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private lateinit var sp: SharedPreferences
    /**
     * Fallback for appName when nothing is stored. init replaces it with the app's own label.
     */
    private var defaultName = "YourApp"

    fun init(context: Context) {
        sp = context.getSharedPreferences("goter_prefs", Context.MODE_PRIVATE)
        // Seed the default app name from the app's own label.
        defaultName = try {
            // If the label lookup throws, the fallback stays "YourApp".
            context.applicationInfo.loadLabel(context.packageManager).toString()
        } catch (_: Exception) { "YourApp" }
    }

    var token: String?
        get() = sp.getString("token", null)
        set(v) = sp.edit().putString("token", v).apply()

    var primaryColor: String
        get() = sp.getString("primary_color", "#152c66") ?: "#152c66"
        set(v) = sp.edit().putString("primary_color", v).apply()

    var logoUrl: String
        get() = sp.getString("logo_url", "") ?: ""
        set(v) = sp.edit().putString("logo_url", v).apply()

    var appName: String
        get() = sp.getString("app_name", defaultName) ?: defaultName
        set(v) = sp.edit().putString("app_name", v).apply()

    var savedMobile: String
        get() = sp.getString("saved_mobile", "") ?: ""
        set(v) = sp.edit().putString("saved_mobile", v).apply()

    var keepSignedIn: Boolean
        get() = sp.getBoolean("keep_signed_in", true)
        set(v) = sp.edit().putBoolean("keep_signed_in", v).apply()

    var biometricEnabled: Boolean
        get() = sp.getBoolean("biometric_enabled", false)
        set(v) = sp.edit().putBoolean("biometric_enabled", v).apply()

    var notifSeen: Int
        get() = sp.getInt("notif_seen", 0)
        set(v) = sp.edit().putInt("notif_seen", v).apply()

    /**
     * Only the token is removed. The saved mobile, branding and flags survive, so isLoggedIn turns
     * false while the other settings remain.
     */
    fun clear() {
        sp.edit().remove("token").apply()
    }

    /**
     * A stored blank token such as " " also counts as logged out.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrBlank()
}
