/*
 * Pairs a string resource id with the MainMenuItem kind it labels.
 */
package com.pelvomex.officemessenger.projectlib.ui2

import androidx.annotation.StringRes
import com.pelvomex.officemessenger.constants.MainMenuItem

class MenuTitle constructor(
    @StringRes val resId: Int,
    val mType: MainMenuItem
)
