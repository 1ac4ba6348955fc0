package com.business.goter.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.business.goter.Prefs
import com.business.goter.data.ApiClient
import com.business.goter.data.Branding
import kotlinx.coroutines.launch

/** App-wide state shared by every screen; Prefs keeps what must outlive the process. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    init { Prefs.init(app) }

    var licenseLocked by mutableStateOf(false)
    var maintenance by mutableStateOf(false)
    var maintenanceMessage by mutableStateOf<String?>(null)
    var branding by mutableStateOf<Branding?>(null); private set
    var appName by mutableStateOf(Prefs.appName); private set
    var primaryColor by mutableStateOf(Prefs.primaryColor); private set
    var loggedIn by mutableStateOf(Prefs.isLoggedIn); private set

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
}
