/*
 * Six menu row kinds, declared as plain constants with no values.
 */
package com.pelvomex.officemessenger.constants

enum class MenuRowType {
  HEADER,
  BUTTON,
  BUTTON_EMPTY,
  DISTURB,
  LINK_HEADER,
  LINK
}
