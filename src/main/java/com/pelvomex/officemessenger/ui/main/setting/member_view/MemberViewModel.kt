/*
 * Builds the member view type menu: one title entry and four check entries. Only the entry
 * matching ChatHelper's stored type is checked. The list is filled at construction and rebuilt in
 * place by loadItems.
 */
package com.pelvomex.officemessenger.ui.main.setting.member_view

import android.app.Application
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ui2.MenuItemBuilder

class MemberViewModel(
        private var application : Application
) : BaseViewModel(application) {

    /**
     * The same list instance is kept for the model's lifetime, so an adapter holding it sees each
     * rebuild.
     */
    val items: ArrayList<MenuItemBuilder> by lazy { arrayListOf<MenuItemBuilder>() }

    init {
        // Filling the list here means it is complete before the adapter first asks for its size.
        loadItems()
    }

    fun loadItems()
    {
        val memberViewType = ChatHelper.getMemberViewType()


        // Clearing first keeps repeated calls from adding duplicate entries.
        items.clear()
        // 선택
        MenuItemBuilder().run {
            titleMenu(application.getString(R.string.setting_view_member_type_title))
            items.add(this)
        }
        MenuItemBuilder().run {
            // A stored type of 2 checks only the third check entry; a value outside 0 to 3 leaves
            // none checked.
            checkMenu(application.getString(R.string.Setting_View_Member_Type1)
                    , memberViewType == 0)
            items.add(this)
        }
        MenuItemBuilder().run {
            checkMenu(application.getString(R.string.Setting_View_Member_Type2)
                    , memberViewType == 1)
            items.add(this)
        }
        MenuItemBuilder().run {
            checkMenu(application.getString(R.string.Setting_View_Member_Type3)
                    , memberViewType == 2)
            items.add(this)
        }
        MenuItemBuilder().run {
            checkMenu(application.getString(R.string.Setting_View_Member_Type4)
                    , memberViewType == 3)
            items.add(this)
        }

    }


}
