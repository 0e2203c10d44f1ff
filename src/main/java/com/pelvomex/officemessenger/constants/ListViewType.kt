package com.pelvomex.officemessenger.constants

/**
 * Enum representing the type of list view to be used.
 */
enum class ListViewType(val value: Int) {
  /** Drawer list. */
  DRAWER(0),
  /** Expandable list. */
  EXPENDABLE_LIST(1)
}
