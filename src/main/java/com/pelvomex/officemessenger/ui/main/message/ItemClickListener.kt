/*
 * Callbacks that report click, long-click, menu and delete actions on one item.
 */
package com.pelvomex.officemessenger.ui.main.message

interface ItemClickListener<T> {
    fun onItemClick(item: T)
    fun onItemLongClick(item: T)
    fun onItemMenuClick(item: T)
    fun onItemDelete(item: T)
}
