/*
 * Builds the fixed, ordered list of settings rows that SettingAdapter renders, each pairing a
 * string resource with a MainMenuItem type that picks the row layout. The list is filled once when
 * the view model is created, and its order is the order on screen.
 */
package com.pelvomex.officemessenger.ui.main.setting

import android.app.Application
import android.os.Build
import androidx.webkit.WebViewFeature
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.MainMenuItem.MENU_LOGOUT
import com.pelvomex.officemessenger.constants.MainMenuItem.MENU_NEXT
import com.pelvomex.officemessenger.constants.MainMenuItem.MENU_SWITCH
import com.pelvomex.officemessenger.constants.MainMenuItem.TITLE
import com.pelvomex.officemessenger.projectlib.ui2.MenuTitle

class SettingViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Although lazy, the list is created by the first add in init, so it is always filled before
     * the adapter reads it.
     */
    val items by lazy { ArrayList<MenuTitle>() }

    init {
        items.add(MenuTitle(R.string.Setting_General, TITLE))
        items.add(MenuTitle(R.string.Setting_Chat_Size_Info, MENU_NEXT))
        items.add(MenuTitle(R.string.Setting_Screen_Orientation_Info, MENU_SWITCH))
        // The dark mode row needs Android 9 (API 28) or later and a WebView that supports
        // FORCE_DARK; otherwise the General section has only two entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && "com.example.chatapp" == "com.example.chatapp") {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                items.add(MenuTitle(R.string.setting_view_dark_type, MENU_NEXT))
            }
        }
        items.add(MenuTitle(R.string.Setting_Security, TITLE))
        items.add(MenuTitle(R.string.Setting_Security_PasswordUse, MENU_SWITCH))
        items.add(MenuTitle(R.string.Setting_Security_PasswordModify, MENU_NEXT))
        items.add(MenuTitle(R.string.Setting_Security_PasswordFinger, MENU_SWITCH))
        items.add(MenuTitle(R.string.setting_manager_device, MENU_NEXT))
        items.add(MenuTitle(R.string.Setting_Noti, TITLE))
        items.add(MenuTitle(R.string.Setting_Noti_Use, MENU_SWITCH))
        items.add(MenuTitle(R.string.Setting_Noti_Info, MENU_NEXT))
        items.add(MenuTitle(R.string.Setting_View, TITLE))
        items.add(MenuTitle(R.string.setting_view_member_type, MENU_NEXT))
        items.add(MenuTitle(R.string.Setting_Info, TITLE))
        items.add(MenuTitle(R.string.Setting_Info_Version, MENU_NEXT))
        items.add(MenuTitle(R.string.Setting_Info_Privacy_Protect_Policy, MENU_NEXT))
        // Typed MENU_LOGOUT, so the adapter binds it with the file download holder; it must stay
        // last because it is the only row of that type.
        items.add(MenuTitle(R.string.Setting_MobileFileDownload, MENU_LOGOUT))
    }
}
