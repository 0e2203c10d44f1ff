/*
 * Shows HTML fragments in a WebView that has JavaScript off, no cache and no scrolling, and that
 * stays hidden until a page has loaded. Assigning html wraps the markup in a viewport head, a
 * break-all style rule and a trailing spacer div, then loads it. OMWebViewClient, which both
 * constructors install with this view, makes the view visible when the page finishes. On Android P
 * and later, both constructors force dark rendering when the stored theme is DARK, or when it is
 * SYSTEM and the device is in night mode.
 */
package com.pelvomex.officemessenger.projectlib.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.pelvomex.officemessenger.constants.ThemeMode
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SettingsStore

open class OMWebView: WebView {

    /**
     * Reading never yields null: an unset or null value reads back as an empty string, while the
     * stored field keeps the null.
     */
    open var html: String? = null
        get() = field ?: ""
        set(html) {

            // This prefix goes before the caller's markup. It declares a device-width viewport,
            // and word-break: break-all lets long unbroken strings wrap instead of widening the
            // page.
            val text = " <head>" +
                    "<meta name='viewport' " +
                    "content='width=device-width, initial-scale=1'>" +
                    "</head>" +
                    "<style type='text/css'>" +
                    "body {word-break: break-all;}</style>"
            // The content is loaded before the field is stored, and a null assignment loads only
            // the prefix and the spacer. The spacer is a full-width floated div whose height is
            // the number that ProjectUtil.dpToPx(40) returns.
            loadDataWithBaseURL("", text + (html ?: "") + " <div style = 'float:left;width:100%;height:" +
                    ProjectUtil.dpToPx(40) + ";'></div>", "text/html", "UTF-8", "")
            field = html
        }

    /**
     * context must not be null, because it is forced with !! before it reaches WebView.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {

        with(settings) {
            javaScriptEnabled = false
            useWideViewPort = false
            loadWithOverviewMode = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }

        // The view stays GONE until OMWebViewClient.onPageFinished sets it VISIBLE, so a page that
        // is not yet loaded is never shown.
        visibility = View.GONE
        overScrollMode = View.OVER_SCROLL_NEVER
        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        setBackgroundColor(Color.TRANSPARENT)
        // The client keeps this view so it can clear the view's history and cache after every
        // load.
        webViewClient = OMWebViewClient(this)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            // With the stored type SYSTEM, dark rendering is forced only when the night bits of
            // uiMode equal UI_MODE_NIGHT_YES. With DARK it is always forced, and any other type
            // leaves the defaults.
            if ((SettingsStore.getDarkModeType() == ThemeMode.SYSTEM && currentNightMode == Configuration.UI_MODE_NIGHT_YES) || SettingsStore.getDarkModeType() == ThemeMode.DARK) {
                // Each feature is checked on its own, and an unsupported one is skipped without
                // error.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
                }
                // Where the page supplies its own dark styles, they are used instead of automatic
                // darkening.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                    WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING)
                }
            }
        }
    }
    /**
     * This constructor repeats the two-argument constructor's setup line for line, so a change to
     * one must be copied to the other.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle:Int) : super(context!!, attrs, defStyle) {

        with(settings) {
            javaScriptEnabled = false
            useWideViewPort = false
            loadWithOverviewMode = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }

        visibility = View.GONE
        overScrollMode = View.OVER_SCROLL_NEVER
        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        setBackgroundColor(Color.TRANSPARENT)
        webViewClient = OMWebViewClient(this)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if ((SettingsStore.getDarkModeType() == ThemeMode.SYSTEM && currentNightMode == Configuration.UI_MODE_NIGHT_YES) || SettingsStore.getDarkModeType() == ThemeMode.DARK) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
                }
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                    WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING)
                }
            }
        }
    }
}
