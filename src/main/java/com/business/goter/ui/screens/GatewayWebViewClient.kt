/*
 * Drives the gateway's WebView: web links load in place, any other scheme is handed to an
 * installed app, and the page load state is mirrored into loadingState. When a page finishes on
 * the checkout return path, returnedState is set and onReturned is called. The caller owns both
 * states, and because returnedState is checked first, the callback fires at most once while it
 * stays true.
 */
package com.business.goter.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

class GatewayWebViewClient internal constructor(
  private val context: Context,
  private val loadingState: MutableState<Boolean>,
  private val onReturned: () -> Unit,
  private val returnedState: MutableState<Boolean>,
) : WebViewClient() {
  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
    val url = request.url.toString()
    // Web pages load in place; any other scheme is handed to an installed app.
    when (request.url.scheme?.lowercase().orEmpty()) {
      "http",
      "https",
      -> {
        // False lets the WebView load the link itself.
        return false
      }
      else -> {
        try {
          val intent =
            if (request.url.scheme.equals("intent", ignoreCase = true))
              Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                // Web content must not address a specific component.
                component = null
                selector = null
              }
            else Intent(Intent.ACTION_VIEW, Uri.parse(url))
          // Limits the launch to activities that accept links from a browser.
          intent.addCategory(Intent.CATEGORY_BROWSABLE)
          context.startActivity(intent)
        } catch (e: Exception) {
          // If no app takes the intent or the URI won't parse, the page's browser_fallback_url,
          // when present, is loaded in the WebView instead; otherwise nothing happens.
          runCatching {
              Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                .getStringExtra("browser_fallback_url")
            }
            .getOrNull()
            ?.let(view::loadUrl)
        }
        // True in every non-web case, so the WebView never tries to load such a scheme itself.
        return true
      }
    }
  }

  override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
    loadingState.value = true
  }

  override fun onPageFinished(view: WebView, url: String) {
    loadingState.value = false
    if (!returnedState.value && isReturn(url)) {
      returnedState.value = true
      onReturned()
    }
  }

  /** Whether the page is the gateway's return page. */
  private fun isReturn(url: String): Boolean = url.contains("/api/v1/checkout/return")
}
