package com.pelvomex.officemessenger.constants

/**
 * Enum representing font size levels.
 * The [value] maps to the font size index (0-3).
 */
enum class FontSizeLevel(val value: Int) {
  /** Small font size level. */
  SMALL(0),
  /** Normal font size level. */
  NOMAL(1),
  /** Large font size level. */
  LARGE(2),
  /** Extra large font size level. */
  XLARGE(3)
}
