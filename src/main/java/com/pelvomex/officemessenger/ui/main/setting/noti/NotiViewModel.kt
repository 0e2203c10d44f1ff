/*
 * Builds the flat row list for the notification settings screen from NotificationHelper.settings
 * and ChatHelper's per-room list. The list is created once and rebuilt in place by loadItems, both
 * at construction and after every change the activity applies. The adapter that reads it must
 * therefore be notified after each reload.
 */
package com.pelvomex.officemessenger.ui.main.setting.noti

import android.app.Application
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.ui2.MenuItemBuilder

/**
 * 시스템 알림 ViewModel
 */

class NotiViewModel(private val application: Application) : BaseViewModel(application) {

    /**
     * This single list instance lives as long as the view model. loadItems clears and refills it
     * rather than replacing it, so references held elsewhere stay valid.
     */
    val items: ArrayList<MenuItemBuilder> by lazy {
        ArrayList<MenuItemBuilder>()
    }

    init {
        loadItems()
    }

    fun loadItems() {

        val nTypeSettings = NotificationHelper.settings
        val isChat = nTypeSettings.isVibration()    // 채팅 체크
        val isMessage = nTypeSettings.isPopup()     // 메시지 체크
        val isNotice = nTypeSettings.isLed()        // 일반알림 체크
        val isRead = nTypeSettings.isBanner()       // 메시지 읽음
        val isSound = nTypeSettings.isPreview()     // 소리
        val isVibrate = nTypeSettings.isAlert()     // 진동
        val isPopup = nTypeSettings.isReply()

        val nTypeSummary: String
        if (nTypeSettings.getMode() === 0) {
            nTypeSummary = application.getString(R.string.NotiInfo_Method_Popup_Type1)
        } else {
            nTypeSummary = application.getString(R.string.NotiInfo_Method_Popup_Type2)
        }
        // True when all four type flags are off. The sound, vibrate and mode rows then get
        // isEnabled true, which the adapter shows as non-clickable and the activity ignores. For
        // example, turning off the last of chat, message, notice and read greys out those three
        // rows on the next reload.
        val isSoundOrVibrateDisable = if (!isChat && !isMessage && !isNotice && !isRead) {
            true
        } else {
            false
        }

        // Row order is the type title, the four type rows, the optional room section, the method
        // title, sound, vibrate, the mode title and the mode row.
        items.clear()
        // 알림 항목
        items.add(MenuItemBuilder().apply {
            titleMenu(application.getString(R.string.NotiInfo_Type))
        })
        items.add(MenuItemBuilder().apply {
            checkMenu(application.getString(R.string.NotiInfo_Type_Chat), isChat)
            // The type rows always pass false, so they stay clickable whatever the other settings
            // are.
            withEnabled(false)
        })
        items.add(MenuItemBuilder().apply {
            checkMenu(application.getString(R.string.NotiInfo_Type_Message), isMessage)
            withEnabled(false)
        })
        items.add(MenuItemBuilder().apply {
            checkMenu(application.getString(R.string.NotiInfo_Type_Notice), isNotice)
            withEnabled(false)
        })
        items.add(MenuItemBuilder().apply {
            checkMenu(application.getString(R.string.NotiInfo_Type_MessageRead), isRead)
            withEnabled(false)
        })
        // 채팅방별 중분류
        val ls = ChatHelper.getRoomNotiList()
        // The room section appears only when ChatHelper returns a non-empty list and message
        // notifications are on; otherwise it is left out entirely.
        if (ls != null && ls.size > 0 && isMessage) {
            // 목록 구성
            items.add(MenuItemBuilder().apply {
                titleMenu(application.getString(R.string.NotiInfo_Type_Message_Alram_Receive))
            })
            ls?.run {
                forEach { item ->
                    items.add(MenuItemBuilder().apply {
                        // Each room becomes a check row built from its title, key and isEnabled.
                        checkMenuWithValue(item.title, item.key, item.isEnabled)
                    })
                }
            }
        }
        // 알림 방법
        items.add(MenuItemBuilder().apply {
            titleMenu(application.getString(R.string.NotiInfo_Method))
        })
        items.add(MenuItemBuilder().apply {
            checkMenu(application.getString(R.string.NotiInfo_Method_Sound), isSound)
            withEnabled(isSoundOrVibrateDisable)
        })
        items.add(MenuItemBuilder().apply {
            checkMenu(application.getString(R.string.NotiInfo_Method_Vibrate), isVibrate)
            withEnabled(isSoundOrVibrateDisable)
        })
        items.add(MenuItemBuilder().apply {
            titleMenu(application.getString(R.string.NotiInfo_Method_Popup_Title))
        })
        items.add(MenuItemBuilder().apply {
            // The mode row is titled with the current mode's name, and that title is what the
            // activity matches to open the mode dialog.
            nextMenu(nTypeSummary)
            withEnabled(isSoundOrVibrateDisable)
        })
    }

}
