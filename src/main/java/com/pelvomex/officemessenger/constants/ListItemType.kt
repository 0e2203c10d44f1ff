/*
 * Seven list item kinds, declared as plain constants with no values.
 */
package com.pelvomex.officemessenger.constants

enum class ListItemType {
  MYNOTE,
  NOTICE,
  JESTI_VIDEO,
  REMOTE,
  NONE,
  CUSTOM_BUTTON,
  EMPTY
}
