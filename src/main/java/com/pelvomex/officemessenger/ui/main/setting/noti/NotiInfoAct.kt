package com.pelvomex.officemessenger.ui.main.setting.noti

import android.app.AlertDialog
import android.os.Bundle
import android.os.Message
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.projectlib.ui2.MenuItemBuilder
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

/**
 * 시스템알림 설정 엑티비티
 *
 */
class NotiInfoAct : BaseActivity<NotiViewModel, ActivityRecyclerviewBinding>(NotiViewModel::class.java), ItemActionListener<MenuItemBuilder> {

    private lateinit var adapter: NotiAdapter


    override fun getTitleRes(): Int {
        return R.string.NotiInfo_Title
    }

    override fun getLayoutRes(): Int = R.layout.activity_recyclerview

    override fun initViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = NotiAdapter(this, viewModel)

        binding.recycleView.addDivider()
        binding.recycleView.adapter = this.adapter
    }

    override fun onItemLongClick(stData: MenuItemBuilder) {
    }

    override fun onItemClick(stData: MenuItemBuilder) {
        // Rows with a positive value are per-room entries. Every other row is matched by its
        // displayed title, and rows flagged isEnabled (drawn greyed and unclickable by the
        // adapter) are ignored.
        if (stData.value > 0) {
            val intVal = stData.value
            // isChecked still holds the state from before the click, because the adapter toggles
            // only the checkbox view. Negating it gives the new state.
            val isEnabled = !stData.isChecked
            ChatHelper.updateRoomNoti(intVal, isEnabled)
            // Reload before notifying, because the item list is rebuilt from the stored settings
            // rather than patched in place.
            viewModel.loadItems()
            MessageDispatcher.getInstance().setNotification(intVal, isEnabled)

        } else if (getString(R.string.NotiInfo_Type_Chat) == stData.title && !stData.isEnabled) {
            // Each type and method row flips one settings flag, stores it under its own key,
            // rebuilds the list and sends the settings. The flag names differ from the row titles,
            // so this pairing must match the one in NotiViewModel.loadItems.
            val bool = !NotificationHelper.settings.isVibration
            NotificationHelper.settings.setVibration(bool)
            ChatHelper.saveBoolean("NotiChat", bool)
            viewModel.loadItems()
            MessageDispatcher.getInstance().sendNotiSettings()

        } else if (getString(R.string.NotiInfo_Type_Message) == stData.title && !stData.isEnabled) {
            val bool = !NotificationHelper.settings.isPopup
            NotificationHelper.settings.setPopup(bool)
            ChatHelper.saveBoolean("NotiMessage", bool)
            viewModel.loadItems()
            MessageDispatcher.getInstance().sendNotiSettings()

        } else if (getString(R.string.NotiInfo_Type_Notice) == stData.title && !stData.isEnabled) {
            val bool = !NotificationHelper.settings.isLed
            NotificationHelper.settings.setLed(bool)
            ChatHelper.saveBoolean("NotiNotice", bool)
            viewModel.loadItems()
            MessageDispatcher.getInstance().sendNotiSettings()

        } else if (getString(R.string.NotiInfo_Type_MessageRead) == stData.title && !stData.isEnabled) {
            val bool = !NotificationHelper.settings.isBanner
            NotificationHelper.settings.setBanner(bool)
            ChatHelper.saveBoolean("NotiRead", bool)
            viewModel.loadItems()
            MessageDispatcher.getInstance().sendNotiSettings()

        } else if (getString(R.string.NotiInfo_Method_Sound) == stData.title && !stData.isEnabled) {
            val bool = !NotificationHelper.settings.isPreview
            NotificationHelper.settings.setPreview(bool)
            ChatHelper.saveBoolean("NotiSound", bool)
            viewModel.loadItems()
            MessageDispatcher.getInstance().sendNotiSettings()

        } else if (getString(R.string.NotiInfo_Method_Vibrate) == stData.title && !stData.isEnabled) {
            val bool = !NotificationHelper.settings.isAlert
            NotificationHelper.settings.setAlert(bool)
            ChatHelper.saveBoolean("NotiVibrate", bool)
            viewModel.loadItems()
            MessageDispatcher.getInstance().sendNotiSettings()

        } else if (getString(R.string.NotiInfo_Method_Popup_Type1) == stData.title && !stData.isEnabled || getString(R.string.NotiInfo_Method_Popup_Type2) == stData.title && !stData.isEnabled) {
            // Holds the pending choice, and settings are written only on OK, so Cancel leaves the
            // mode unchanged. The mode doubles as the checked index: 0 is Type1 and 1 is Type2,
            // matching the summary built in NotiViewModel.
            val nType = intArrayOf(NotificationHelper.settings.getMode())
            val selections = arrayOfNulls<CharSequence>(2)
            selections[0] = getString(R.string.NotiInfo_Method_Popup_Type1)
            selections[1] = getString(R.string.NotiInfo_Method_Popup_Type2)

            val builder = AlertDialog.Builder(this)
            builder.setSingleChoiceItems(selections, nType[0]) { _, which -> nType[0] = which }
            builder.setPositiveButton(R.string.common_ok) { i1, i2 ->
                NotificationHelper.settings.setMode(nType[0])
                ChatHelper.saveInt("NotiAlertType", nType[0])
                viewModel.loadItems()
                adapter.notifyDataSetChanged()
                MessageDispatcher.getInstance().sendNotiSettings()
            }
            builder.setNegativeButton(R.string.common_cancel, null)
            builder.show()
        }
        // Runs for every click, including while the dialog is still open. The OK handler refreshes
        // again after saving.
        adapter.notifyDataSetChanged()
    }

    override fun handleUiMessage(msg: Message) {

    }
}
