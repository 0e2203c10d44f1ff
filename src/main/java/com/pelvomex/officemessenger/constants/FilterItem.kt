package com.pelvomex.officemessenger.constants

/**
 * One row of a filter chooser. The chosen row is reported by its title, which callers match
 * against their string resources.
 */
class FilterItem @JvmOverloads constructor(val title: String, val iconResId: Int = 0) {
    val value: String
        get() = title
}
