/*
 * The settings screen. A SettingAdapter on the RecyclerView lists the rows, and this activity
 * implements ResultView.showMessage, which handles a row action keyed by the row's string resource
 * plus a toggle value. Each action writes settings directly, opens the dark-mode dialog or starts
 * another screen. Results from started screens return to onActivityResult, which stores a new lock
 * password for request 20. Every showMessage call and every activity result ends by refreshing the
 * adapter, and a FinishEvent2 closes the screen.
 */
package com.pelvomex.officemessenger.ui.main.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import app.fingerprint.FingerprintAuth
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.OnDismissListener
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.data.FinishEvent2
import com.pelvomex.officemessenger.projectlib.data.ThemeChangedEvent
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.lock.LockAct
import com.pelvomex.officemessenger.ui.main.common.ResultView
import com.pelvomex.officemessenger.ui.main.setting.cht_font.ChatFontInfoAct
import com.pelvomex.officemessenger.ui.main.setting.devices_manager.DeviceManagerAct
import com.pelvomex.officemessenger.ui.main.setting.etc.PrivacyProtectPolicyAct
import com.pelvomex.officemessenger.ui.main.setting.etc.VersionAct
import com.pelvomex.officemessenger.ui.main.setting.member_view.MemberViewAct
import com.pelvomex.officemessenger.ui.main.setting.noti.NotiInfoAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SettingAct: BaseActivity<SettingViewModel, ActivityRecyclerviewBinding>(SettingViewModel::class.java), ResultView {

    /**
     * The adapter is created in onCreate. onActivityResult and both refresh helpers assume
     * onCreate has already run.
     */
    private lateinit var adapter: SettingAdapter
    override val layoutRes get() = R.layout.activity_recyclerview
    override val titleRes get() = R.string.Setting_Title
    override fun handleUiMessage(msg: Message) {}

    /**
     * Passed to FingerprintAuth.initializeWithLogger; plain messages go to Log.d and throwables to Log.e, both under the
     * "Reprint" tag.
     */
    private class ReprintLoggerCallback: FingerprintAuth.FingerprintLogger {
        override fun onInfo(message: String) {
            Log.d("Reprint", message)
        }
        override fun onError(throwable: Throwable, message: String){
            Log.e("Reprint", message, throwable)
        }
    }
    override fun initViews() {
        FingerprintAuth.initializeWithLogger(this, ReprintLoggerCallback())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 20 comes from both LockAct launches: turning the password on and changing it.
        // Other request codes and cancelled results only refresh the list. On an OK result for 20,
        // data must be non-null or the !! throws.
        if (resultCode == Activity.RESULT_OK && requestCode == 20) {
            ChatHelper.setLockPassword(data!!.getStringExtra(ExtraKey.LOCK_PASSWORD.name))
        }
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = SettingAdapter(this, viewModel)
        binding.recycleView.apply {
            adapter = this@SettingAct.adapter
            addDivider()
        }
    }

    @Subscribe
    fun onEventBackgroundThread(event: FinishEvent2?) {
        finish()
    }

    private fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    private fun refreshAdapterLater() {
        // This has the same body as refreshAdapter. It is the helper run through recycleView.post
        // at the end of showMessage.
        adapter.notifyDataSetChanged()
    }

    override fun showMessage(messageId: Int, toggleValue: Boolean) {
        when(messageId) {
            R.string.setting_logout -> {
                MessageDispatcher.getInstance().requestClientRegistration()
            }
            R.string.setting_manager_device -> {
                startActivity(Intent(this, DeviceManagerAct::class.java))
            }
            R.string.Setting_Info_Privacy_Protect_Policy -> {
                val intent = Intent(this, PrivacyProtectPolicyAct::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                startActivity(intent)
            }
            R.string.Setting_Info_Version -> {
                val intent = Intent(this, VersionAct::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                startActivity(intent)
            }
            R.string.setting_view_dark_type -> {
                // Each tap creates a new dialog. Its listener refreshes the list after the chosen
                // mode has been stored and applied.
                DarkModeDialog(OnDismissListener{ refreshAdapter() }).showDarkMode(supportFragmentManager)
            }
            R.string.setting_view_member_type -> {
                val intent = Intent(this, MemberViewAct::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                startActivityForResult(intent, 21)
            }
            R.string.Setting_Screen_Orientation_Info -> {
                // The new value is stored before updateOrientation runs and before
                // ThemeChangedEvent is posted.
                SettingsStore.setScreenPortrait(toggleValue)
                updateOrientation()
                EventBus.getDefault().post(ThemeChangedEvent())
            }
            R.string.Setting_Security_PasswordUse -> {
                val pass = ChatHelper.getLockPassword()
                // A non-empty password means this row turns the lock off: it clears the password,
                // SessionState.hidden and fingerprint use together. With no password it opens
                // LockAct in setting mode, and the new password arrives in onActivityResult under
                // request 20.
                if (!pass.isNullOrEmpty()) {
                    ChatHelper.setLockPassword("")
                    SessionState.hidden = false
                    SettingsStore.setFingerPrintUse(false)
                } else {
                    val intent = Intent(this, LockAct::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        putExtra(ExtraKey.LOCK_SETTING.name, true)
                    }
                    startActivityForResult(intent, 20)
                }
            }
            R.string.Setting_Security_PasswordFinger -> {
                SettingsStore.setFingerPrintUse(toggleValue)
                // Both settings take the same value, so turning fingerprint off also clears
                // hidden, just as removing the password does.
                SessionState.hidden = toggleValue
            }
            R.string.Setting_Security_PasswordModify -> {
                // LockAct asks for the current PIN first, then the new one twice
                val intent = Intent(this, LockAct::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    putExtra(ExtraKey.LOCK_IS_MODIFY.name, true)
                }
                startActivityForResult(intent, 20)
            }
            R.string.Setting_Noti_Use -> {
                // The toggle value is saved under NotiState and applied to the notification sound
                // before sendNotiSettings is called.
                ChatHelper.saveBoolean("NotiState", toggleValue)
                NotificationHelper.settings.setSound(toggleValue)
                MessageDispatcher.getInstance().sendNotiSettings()
            }
            R.string.Setting_Noti_Info -> {
                val intent = Intent(this, NotiInfoAct::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                startActivityForResult(intent, 21)
            }
            R.string.Setting_Chat_Size_Info -> {

                val intent = Intent(this, ChatFontInfoAct::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                }
                // Request 22 has no special handling; its result only triggers the refresh in
                // onActivityResult.
                startActivityForResult(intent, 22)
            }
        }
        // This runs for every messageId, including ones no branch matches. It is posted so the
        // rebind happens after the current click handling has finished.
        binding.recycleView.post { refreshAdapterLater() }
    }
}
