/*
 * Shows a notice as a popup. onCreate takes the title and HTML contents from saved state or from
 * intent extras and keeps them in two fields. The text is rendered only when handleUiMessage
 * receives the RUN_POPUP message that onCreate sends. Tapping close sets the confirm flag in
 * SettingsStore and finishes the activity.
 */
package com.pelvomex.officemessenger.ui.main.notice.popup

import android.os.Bundle
import android.os.Message
import android.view.View
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.NoticePopupBinding
import com.pelvomex.officemessenger.projectlib.SettingsStore

class NoticePopupAct : BaseActivity<BaseViewModel, NoticePopupBinding>(BaseViewModel::class.java) {
    private var title: String = ""
    private var contents: String = ""

    private fun showPopupContent(){
        binding.titleText.text = title
        binding.contentsEditor.html = contents
        binding.closeButton.visibility = View.VISIBLE
        binding.footerLayout.visibility = View.VISIBLE
    }

    private fun onCloseClicked(view: View) {
        // This is the only path in this class that sets the notice-popup confirm flag.
        SettingsStore.setNoticePopupConfirm(true)
        finish()
    }
    override val layoutRes get() = R.layout.activity_notice_popup
    override val titleRes get() = R.string.NoticePopup_Title
    override fun initViews() {
        // Input is turned off so the HTML contents can be read but not edited.
        binding.contentsEditor.setInputEnabled(false)
        binding.closeButton.setOnClickListener(::onCloseClicked)
    }

    override fun handleUiMessage(msg: Message) {
        when(msg.what) {
            // RUN_POPUP is the only code acted on, and it is the one onCreate sends. All other
            // codes are ignored.
            RUN_POPUP -> {
                showPopupContent()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the intent, so a recreated activity keeps its text after the
        // extras below were removed. On a first launch both extras must be present, or the !!
        // throws.
        title = savedInstanceState?.getString(ExtraKey.POPUP_TITLE.name)
            ?: intent.getStringExtra(ExtraKey.POPUP_TITLE.name)!!
        contents = savedInstanceState?.getString(ExtraKey.POPUP_CONTENTS.name)
            ?: intent.getStringExtra(ExtraKey.POPUP_CONTENTS.name)!!
        // From here on the text lives only in the fields and, through onSaveInstanceState, in the
        // saved bundle.
        intent.removeExtra(ExtraKey.POPUP_TITLE.name)
        intent.removeExtra(ExtraKey.POPUP_CONTENTS.name)
        uiHandler.sendEmptyMessage(RUN_POPUP)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ExtraKey.POPUP_TITLE.name, title)
        outState.putString(ExtraKey.POPUP_CONTENTS.name, contents)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.contentsEditor.removeAllViews()
    }

    companion object {
        private const val RUN_POPUP = 1000
    }
}
