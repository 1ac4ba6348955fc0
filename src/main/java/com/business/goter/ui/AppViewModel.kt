package com.business.goter.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.business.goter.Prefs
import com.business.goter.data.AddMoneyData
import com.business.goter.data.ApiClient
import com.business.goter.data.AuthResponse
import com.business.goter.data.Branding
import com.business.goter.data.Dashboard
import com.business.goter.data.LoginOtpSendRequest
import com.business.goter.data.PendingLoginOtp
import com.business.goter.data.Txn
import com.business.goter.data.UserDto
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/** App-wide state shared by every screen; Prefs keeps what must outlive the process. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    init {
        Prefs.init(app)
        // A session signed in without "Keep me signed in" ends with the app that started it.
        if (!Prefs.keepSignedIn) Prefs.clear()
        // ApiClient has already dropped the token when this fires; AppNav then returns to login.
        ApiClient.onAuthExpired = { loggedIn = false }
    }

    var licenseLocked by mutableStateOf(false)
    var maintenance by mutableStateOf(false)
    var maintenanceMessage by mutableStateOf<String?>(null)
    var branding by mutableStateOf<Branding?>(null); private set
    var appName by mutableStateOf(Prefs.appName); private set
    var primaryColor by mutableStateOf(Prefs.primaryColor); private set

    /** A saved session (stored token) is signed in at once unless fingerprint unlock guards it. */
    var loggedIn by mutableStateOf(Prefs.isLoggedIn && !Prefs.biometricEnabled); private set
    val hasSavedSession get() = Prefs.isLoggedIn
    var biometricEnabled by mutableStateOf(Prefs.biometricEnabled); private set
    /** The login screen's "Keep me signed in", stored with the session that a sign-in starts. */
    val keepSignedIn = mutableStateOf(true)
    val savedMobile get() = Prefs.savedMobile
    val loginMode get() = branding?.login_mode ?: "password"
    var loading by mutableStateOf(false); private set
    private val loginErrorState = mutableStateOf<String?>(null)
    val loginError get() = loginErrorState.value
    var otpError by mutableStateOf<String?>(null); private set
    var registerError by mutableStateOf<String?>(null); private set
    var pendingLoginOtp by mutableStateOf<PendingLoginOtp?>(null); private set
    private var otpMobile = ""

    var me by mutableStateOf<UserDto?>(null); private set
    var dashboard by mutableStateOf<Dashboard?>(null); private set
    var history by mutableStateOf<List<Txn>>(emptyList()); private set

    // ── Checkout: what a service screen hands to the pay screen, and the gateway order that an
    // online or split payment hands on to the add-money checkout ──
    var pending by mutableStateOf<PendingPayment?>(null)
    var pgOrder by mutableStateOf<AddMoneyData?>(null)

    /** A normal answer also ends maintenance; a failed one keeps the last known branding. */
    fun loadBranding() {
        viewModelScope.launch {
            val b = try { ApiClient.service.branding() } catch (e: Exception) { return@launch }
            branding = b
            maintenance = false
            b.app_name?.takeIf { it.isNotBlank() }?.let { Prefs.appName = it; appName = it }
            b.primary_color?.takeIf { it.isNotBlank() }?.let { Prefs.primaryColor = it; primaryColor = it }
            b.logo?.let { Prefs.logoUrl = it }
        }
    }

    fun clearLoginError() { loginErrorState.value = null }
    fun setLoginError(msg: String) { loginErrorState.value = msg }
    fun setBiometric(on: Boolean) { Prefs.biometricEnabled = on; biometricEnabled = on }

    fun login(mobile: String, password: String, cb: (Boolean) -> Unit) =
        signIn(mobile, cb, { loginErrorState.value = it }) { ApiClient.service.login(mapOf("mobile" to mobile, "password" to password)) }

    fun loginPin(mobile: String, pin: String, cb: (Boolean) -> Unit) =
        signIn(mobile, cb, { loginErrorState.value = it }) { ApiClient.service.loginPin(mapOf("mobile" to mobile, "pin" to pin)) }

    fun sendLoginOtp(mobile: String, cb: () -> Unit) {
        viewModelScope.launch {
            loading = true
            try {
                pendingLoginOtp = ApiClient.service.sendLoginOtp(LoginOtpSendRequest(mobile))
                otpMobile = mobile
                otpError = null
                cb()
            } catch (e: Exception) {
                loginErrorState.value = e.apiMessage("Could not send the code")
            }
            loading = false
        }
    }

    fun verifyLoginOtp(otp: String, cb: (Boolean) -> Unit) {
        val p = pendingLoginOtp ?: return
        signIn(otpMobile, { ok -> if (ok) pendingLoginOtp = null; cb(ok) }, { otpError = it }) {
            ApiClient.service.verifyLoginOtp(mapOf("mobile" to otpMobile, "token" to p.token.orEmpty(), "otp" to otp))
        }
    }

    fun cancelLoginOtp() { pendingLoginOtp = null; otpError = null }

    /** The fingerprint has been confirmed: the saved session is used again. */
    fun unlockWithBiometric(onSuccess: () -> Unit) {
        if (!Prefs.isLoggedIn) { loginErrorState.value = "Your session has ended. Please sign in again."; return }
        loggedIn = true
        onSuccess()
    }

    fun register(name: String, mobile: String, email: String, password: String, referrer: String, cb: (ok: Boolean, needOtp: Boolean, msg: String?) -> Unit) {
        viewModelScope.launch {
            loading = true
            registerError = null
            try {
                val r = ApiClient.service.register(mapOf("name" to name, "mobile" to mobile, "email" to email, "password" to password, "referrer" to referrer))
                if (r.token != null) startSession(mobile, r)
                cb(r.token != null, r.need_otp, r.message)
            } catch (e: Exception) {
                registerError = e.apiMessage("Registration failed")
            }
            loading = false
        }
    }

    fun logout() {
        Prefs.clear()
        loggedIn = false
        me = null; dashboard = null; history = emptyList()
    }

    fun loadMe() {
        viewModelScope.launch { try { me = ApiClient.service.me().user } catch (_: Exception) {} }
    }

    fun loadDashboard() {
        viewModelScope.launch { try { dashboard = ApiClient.service.dashboard() } catch (_: Exception) {} }
    }

    fun loadHistory() {
        viewModelScope.launch { try { history = ApiClient.service.history().data } catch (_: Exception) {} }
    }

    /** Notifications opened: [count] (history's size then) is what the unread count starts from. */
    fun markNotifSeen(count: Int) { Prefs.notifSeen = count }

    private fun signIn(mobile: String, cb: (Boolean) -> Unit, onError: (String) -> Unit, call: suspend () -> AuthResponse) {
        viewModelScope.launch {
            loading = true
            val ok = try {
                val r = call()
                if (r.token != null) startSession(mobile, r) else onError(r.message ?: "Sign-in failed")
                r.token != null
            } catch (e: Exception) {
                onError(e.apiMessage("Sign-in failed"))
                false
            }
            loading = false
            cb(ok)
        }
    }

    private fun startSession(mobile: String, r: AuthResponse) {
        Prefs.token = r.token
        Prefs.keepSignedIn = keepSignedIn.value
        Prefs.savedMobile = mobile
        me = r.user
        loginErrorState.value = null
        loggedIn = true
    }
}

/** The message of the backend's error body, or [fallback] (e.g. with no network). */
fun Throwable.apiMessage(fallback: String): String =
    (this as? HttpException)?.response()?.errorBody()?.string()
        ?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() }
        ?.takeIf { it.isNotBlank() } ?: fallback
