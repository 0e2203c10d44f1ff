/*
 * Settings screen for choosing the chat font size from the four options held in ChatFontViewModel.
 * onCreate builds a ChatFontAdapter over the view model's list, passes this screen in as its tap
 * listener, and attaches the adapter to the layout's RecyclerView. When a row is tapped,
 * onItemClick maps the row's title resource to a FontSizeLevel. It then writes that level to both
 * ChatHelper and SessionState, and the adapter uses SessionState to decide which row is checked.
 */
package com.pelvomex.officemessenger.ui.main.setting.cht_font

import android.os.Bundle
import android.os.Message
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.constants.FontSizeLevel
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.projectlib.ui2.TextStyle
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

class ChatFontInfoAct : BaseActivity<ChatFontViewModel, ActivityRecyclerviewBinding>(ChatFontViewModel::class.java),
    ItemActionListener<TextStyle> {

    private lateinit var adapter: ChatFontAdapter

    override val layoutRes: Int get() = R.layout.activity_recyclerview

    override val titleRes: Int get() = R.string.Setting_Chat_Size_Info_Title

    override fun handleUiMessage(msg: Message) {}

    override fun initViews() {}

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This is created after super.onCreate, which gives the adapter access to the view model's
        // item list.
        adapter = ChatFontAdapter(this, viewModel)
        binding.recycleView.run {
            addDivider()
            // Inside run, a plain `adapter` would name the RecyclerView's own property, so the
            // qualified name is needed to reach this screen's field.
            adapter = this@ChatFontInfoAct.adapter
        }
    }

    /**
     * The row's title resource selects the level. A title that matches none of the four branches
     * changes neither setting, and the check box the adapter already toggled stays checked.
     */
    override fun onItemClick(stData: TextStyle) {
        when (stData.titleRes) {
            R.string.Setting_Chat_Size_Type1 -> {
                // Both stores get the same level, so the saved chat size and the row the adapter
                // checks stay in agreement.
                ChatHelper.setChatFontSize(FontSizeLevel.SMALL)
                SessionState.setDisplayMode(FontSizeLevel.SMALL)
            }
            R.string.Setting_Chat_Size_Type2 -> {
                ChatHelper.setChatFontSize(FontSizeLevel.NOMAL)
                SessionState.setDisplayMode(FontSizeLevel.NOMAL)
            }
            R.string.Setting_Chat_Size_Type3 -> {
                ChatHelper.setChatFontSize(FontSizeLevel.LARGE)
                SessionState.setDisplayMode(FontSizeLevel.LARGE)
            }
            R.string.Setting_Chat_Size_Type4 -> {
                ChatHelper.setChatFontSize(FontSizeLevel.XLARGE)
                SessionState.setDisplayMode(FontSizeLevel.XLARGE)
            }
        }
    }

    override fun onItemLongClick(stData: TextStyle) {
    }
}
