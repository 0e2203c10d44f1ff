/*
 * Ends each load of an OMWebView by clearing its history and cache and then showing it. Clicked
 * links are routed here: http, https and tel: links go to another app through a chooser, and any
 * other link loads in the same view.
 */
package com.pelvomex.officemessenger.projectlib.ui

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat

class OMWebViewClient (private val webView: OMWebView) : WebViewClientCompat() {
    override fun onPageFinished(view: WebView?, url: String?) {
        // Passing true to clearCache removes the disk cache files as well.
        webView.clearHistory()
        webView.clearCache(true)
        super.onPageFinished(view, url)
        view?.visibility = View.VISIBLE
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        // A link counts as a match only when the prefix starts at index 0. Every branch returns
        // true, so the WebView never handles a navigation by itself.
        if (TextUtils.indexOf(url, "http://") == 0 || TextUtils.indexOf(url, "https://") == 0) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            webView.context.startActivity(Intent.createChooser(intent, null))
        }
        else if (TextUtils.indexOf(url, "tel:") == 0) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            webView.context.startActivity(Intent.createChooser(intent, null))
        }
        else {
            view?.loadUrl(url!!)
        }

        return true
    }
}
