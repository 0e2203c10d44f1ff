/*
 * Shows a document preview in a WebView. The preview key comes from the starting intent, and the
 * WebView is set up in onCreate. In onPostCreate the activity closes when no key was passed;
 * otherwise it loads a PDF viewer page on the API server, built from the session's company code
 * and member ID, the key and the language code. Every link clicked inside the page loads in the
 * same WebView.
 */
package com.pelvomex.officemessenger.ui.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.webkit.WebView
import android.webkit.WebViewClient
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActivityWebviewBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState

class DocPreViewAct : BaseActivity<BaseViewModel, ActivityWebviewBinding>(BaseViewModel::class.java) {
    private var previewKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is read here so it is already set when onPostCreate runs.
        previewKey = intent.getStringExtra(ExtraKey.FILE_PREVIEW_KEY.name)
        initWebView()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Copying the key into a local lets the null check smart-cast it for loadPreview.
        val key = previewKey
        if (key == null)
            finish()
        else
            loadPreview(key)
    }

    override val titleRes: Int get() {
        return R.string.preview
    }

    override val layoutRes: Int get() {
        return R.layout.activity_webview
    }

    override fun initViews() {
    }

    override fun handleUiMessage(msg: Message) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        // Turns JavaScript on and makes the page lay out in a wide viewport that is zoomed out to
        // fit the screen.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.useWideViewPort = true                 // 넓은 뷰포트 지정 설정
        binding.webView.settings.loadWithOverviewMode = true            // 컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정

        binding.webView.webViewClient = object : WebViewClient() {

            // Returning true after loadUrl keeps every navigation, external links included, inside
            // this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }

    }

    /**
     * The company code and member ID are URL-encoded; the other values are appended as they are.
     * For example, key "abc" makes the URL end with
     * "&DocPreviewKey=abc&LanguageCode=" plus the language code.
     */
    private fun loadPreview(previewKey: String) {

        // pdf preview
        val targetURL = PathConfig.apiBaseUrl + "/api/pdfviewer/viewer.html?" +
                "CompanyCode=" + ProjectUtil.urlEncode(SessionState.getCompanyCode()) + "&MemberID=" +
                ProjectUtil.urlEncode(SessionState.getMemberId()) + "&DocPreviewKey=" + previewKey +
                "&LanguageCode=" + ProjectUtil.getLanguageCode()
        // The logged URL includes the session's company code, the member ID and the preview key.
        LogHelper.logDebug("DocPreview targetURL : $targetURL")

        binding.webView.loadUrl(targetURL)
    }
}
