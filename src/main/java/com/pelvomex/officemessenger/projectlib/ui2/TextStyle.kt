/*
 * Holds a title string resource id and a FontSize, both read-only after construction.
 */
package com.pelvomex.officemessenger.projectlib.ui2

import androidx.annotation.StringRes
import com.pelvomex.officemessenger.constants.FontSize
import com.pelvomex.officemessenger.constants.FontSizeLevel

class TextStyle(
    @StringRes val titleRes: Int,
    mFontType: FontSizeLevel,
    val mFontSize: FontSize
)
