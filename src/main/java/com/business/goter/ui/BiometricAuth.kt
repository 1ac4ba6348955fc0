/*
 * Wraps androidx.biometric so that screens can check for a usable weak biometric and show a prompt
 * that reports either success or an error message.
 */
package com.business.goter.ui

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** Fingerprint (or other biometric) confirmation through androidx.biometric. */
object BiometricAuth {
    /**
     * False unless a weak-class biometric is enrolled and usable.
     */
    fun isAvailable(ctx: Context): Boolean =
        BiometricManager.from(ctx).canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

    fun authenticate(activity: FragmentActivity, title: String, subtitle: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
            // Also fires when the user taps Cancel or dismisses the prompt; a rejected fingerprint
            // goes to onAuthenticationFailed, which is not overridden, so the prompt stays open.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError(errString.toString())
        })
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder().setTitle(title).setSubtitle(subtitle)
                .setNegativeButtonText("Cancel").setAllowedAuthenticators(BIOMETRIC_WEAK).build()
        )
    }
}
