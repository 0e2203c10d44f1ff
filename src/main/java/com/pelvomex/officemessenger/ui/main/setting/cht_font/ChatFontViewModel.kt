/*
 * Holds the fixed list of four chat font options, from small to extra large, each pairing a title,
 * a size level and a font size.
 */
package com.pelvomex.officemessenger.ui.main.setting.cht_font

import android.app.Application
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.FontSize
import com.pelvomex.officemessenger.constants.FontSizeLevel
import com.pelvomex.officemessenger.projectlib.ui2.TextStyle

class ChatFontViewModel(application: Application) : BaseViewModel(application) {

    /**
     * The list is filled once, in init. The adapter compares positions in this list against the
     * stored display mode, so the order of the four entries must not change.
     */
    val items by lazy { arrayListOf<TextStyle>() }

    init {
        items += TextStyle(R.string.Setting_Chat_Size_Type1, FontSizeLevel.SMALL, FontSize.SMALL)
        items += TextStyle(R.string.Setting_Chat_Size_Type2, FontSizeLevel.NOMAL, FontSize.NOMAL)
        items += TextStyle(R.string.Setting_Chat_Size_Type3, FontSizeLevel.LARGE, FontSize.LARGE)
        items += TextStyle(R.string.Setting_Chat_Size_Type4, FontSizeLevel.XLARGE, FontSize.XLARGE)
    }
}
