/*
 * Shows the installed app version with a "Ver." prefix. When the session reports a low version, it
 * also shows update text and a button that opens a download or store page. Separately, a long
 * press on the icon copies a database file to a folder under the download directory. That file is
 * named by a SHA-256 hash of the company and member keys, and the copy's folder carries a
 * timestamp.
 */
package com.pelvomex.officemessenger.ui.main.setting.etc

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.common.AndroidUtils
import app.common.DateFormats
import app.crypto.HashUtil
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.databinding.ActivityVersionBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.SessionState
import java.io.File
import java.util.Date
import java.util.Locale

// 버전 화면
// - 버전 업데이트 있을 경우, 메시지 표시 및 갱신 버튼 표시
// - 버전 업데이트 없을 경우, 버전만 표시
class VersionAct : BaseActivity<BaseViewModel, ActivityVersionBinding>(BaseViewModel::class.java) {

    override fun initViews() {
        //updateMode
        if (SessionState.isLowVersion()) {
            val versionText = findViewById<AppCompatTextView>(R.id.tvVersionText)

            versionText.setText(R.string.version_text_update)
            binding.button.visibility = View.VISIBLE
            binding.button.setOnClickListener { v ->
                var path = SessionState.downloadUrl
                // An empty download URL falls back to the store details page for this app's own
                // package.
                if(path.isEmpty())
                    path = "market://details?id=" + AndroidUtils.getAppPackageName(this)

                val marketLaunch = Intent(Intent.ACTION_VIEW)
                marketLaunch.addCategory(Intent.CATEGORY_DEFAULT)
                marketLaunch.data = Uri.parse(path)
                // The new-task flag lets the store or browser open as its own task, apart from
                // this screen.
                marketLaunch.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // If no installed app can handle the URI, the exception is swallowed and the tap
                // has no visible effect.
                try {
                    startActivity(marketLaunch)
                } catch (storeMissing: ActivityNotFoundException) {
                }
            }
        }
        binding.title.text = String.format(Locale.getDefault(), "Ver. %s", AndroidUtils.getAppVersionName(this))

        // Long press copies the local database file to the download folder
        binding.icon.setOnLongClickListener { v ->

            val dbPlName = String.format(Locale.getDefault(), "DB|%d|%d", SessionState.companyKey, SessionState.memberKey)
            // The source file name is the SHA-256 hex of a string such as "DB|3|17", for company
            // key 3 and member key 17.
            val dbHash = HashUtil.sha256Hex(dbPlName)
            val keyPlName = String.format(Locale.getDefault(), "KEY|%d|%d", SessionState.companyKey, SessionState.memberKey)
            // The copy gets a different name: the hash of "KEY|3|17" for the same keys, plus a .db
            // extension.
            val keyHash = HashUtil.sha256Hex(keyPlName)
            val newKey = filesDir.parent + "/databases/" + dbHash
            val dbFile = File(newKey)
            // When no database exists under that hashed name, the long press copies nothing.
            if (dbFile.exists()) {
                val fromFile = filesDir.parent + "/databases/" + dbHash

                //현재 시간 구하기
                val current = System.currentTimeMillis()
                val sdf = DateFormats.getInstance().underscoreDateTimeFormat
                // The timestamp is appended straight after downloadDir with no separator, so
                // downloadDir must already end with one. The folder name then ends in
                // _companyKey_memberKey.
                val toPath = PathConfig.downloadDir + sdf.format(Date(current)) + "_" + SessionState.companyKey + "_" + SessionState.memberKey
                val sd = File(toPath)
                if (!sd.exists()) {
                    // mkdirs also creates any missing parent folders.
                    sd.mkdirs()
                }
                val toFile = "$toPath/$keyHash.db"
                AndroidUtils.copyFile(fromFile, toFile)
            }
            // Returning false leaves the long click unconsumed.
            false
        }
    }

    override val titleRes: Int
        get() = R.string.Version_Title

    override fun handleUiMessage(msg: Message) {

    }

    override val layoutRes: Int
        get() = R.layout.activity_version

}
