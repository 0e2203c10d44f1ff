package com.pelvomex.officemessenger.constants

/**
 * Enum representing items in the main menu.
 * The [value] property holds the index of the item.
 */
enum class MainMenuItem(val value: Int) {
  /** Title row. */
  TITLE(0),
  /** Switch menu item. */
  MENU_SWITCH(1),
  /** Next menu item. */
  MENU_NEXT(2),
  /** Check menu item. */
  MENU_CHECK(3),
  /** Menu item for logging out. */
  MENU_LOGOUT(4),
  /** Total count of menu items. */
  COUNT(5)
}
