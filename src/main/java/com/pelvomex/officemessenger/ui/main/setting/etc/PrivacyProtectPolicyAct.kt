/*
 * Shows the privacy protection policy page in the screen's web view. It builds the page address
 * once in initViews from the API base URL and the current language code, and does nothing else.
 */
package com.pelvomex.officemessenger.ui.main.setting.etc

import android.annotation.SuppressLint
import android.os.Message
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.databinding.ActivityWebviewBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil

// 개인정보보호정책
class PrivacyProtectPolicyAct : BaseActivity<BaseViewModel, ActivityWebviewBinding>(BaseViewModel::class.java) {


    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        val lang = ProjectUtil.getLanguageCode()
        // The language code becomes the file suffix: a code of en would load
        // /web/privacy/privacy_protect_policy_en.html under the API base URL.
        val url = "${PathConfig.apiBaseUrl}/web/privacy/privacy_protect_policy_${lang}.html"

        binding.webView.loadUrl(url)
    }

    override val titleRes: Int
        get() = R.string.privacy_protect_policy_title

    /**
     * Left empty because this screen handles no UI messages.
     */
    override fun handleUiMessage(msg: Message) {

    }

    override val layoutRes: Int
        get() = R.layout.activity_webview

}
