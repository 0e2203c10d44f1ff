/*
 * Fills in one menu entry through chained calls. Each method sets the type and title it implies
 * and returns the same builder, so a later call replaces an earlier call's type.
 */
package com.pelvomex.officemessenger.projectlib.ui2

import com.pelvomex.officemessenger.constants.MainMenuItem

class MenuItemBuilder {
    var type: MainMenuItem = MainMenuItem.TITLE
    var value: Long = 0L
    var title: String = ""
    var isChecked: Boolean = false
    var isEnabled: Boolean = false

    /**
     * Changes only isEnabled, so it can come before or after any type-setting call.
     */
    fun withEnabled(isEnabled: Boolean): MenuItemBuilder {
        this.isEnabled = isEnabled
        return this
    }

    fun checkMenu(strTitle: String, isChecked: Boolean): MenuItemBuilder {
        type = MainMenuItem.MENU_CHECK
        this.title = strTitle
        this.isChecked = isChecked

        return this
    }

    fun checkMenuWithValue(strTitle: String, value: Long, isChecked: Boolean): MenuItemBuilder {
        type = MainMenuItem.MENU_CHECK
        this.title = strTitle
        this.value = value
        this.isChecked = isChecked

        return this
    }

    /**
     * Sets only type and title, so value and isChecked keep whatever an earlier call left.
     */
    fun nextMenu(strTitle: String): MenuItemBuilder {
        type = MainMenuItem.MENU_NEXT
        this.title = strTitle

        return this
    }

    fun titleMenu(strTitle: String): MenuItemBuilder {
        type = MainMenuItem.TITLE
        this.title = strTitle

        return this
    }
}
