/*
 * Callback for a tap and a long press on a list item of type T.
 */
package com.pelvomex.officemessenger.ui.main.common

interface ItemActionListener<T> {
    fun onItemClick(item: T)
    fun onItemLongClick(item: T)
}
