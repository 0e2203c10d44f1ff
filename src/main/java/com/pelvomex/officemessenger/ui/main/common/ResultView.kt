/*
 * View contract for showing a string resource message and optionally finishing afterwards.
 */
package com.pelvomex.officemessenger.ui.main.common

import androidx.annotation.StringRes

interface ResultView {
    fun showMessage(@StringRes message: Int, finish: Boolean)
}
