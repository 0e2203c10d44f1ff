package com.pelvomex.officemessenger.constants

/**
 * Enum representing font sizes.
 */
enum class FontSize(val value: Float) {
  /**
   * Declaration order lines up with FontSizeLevel values 0 to 3.
   */
  SMALL(9f),
  NOMAL(12f),
  LARGE(17f),
  XLARGE(22f)
}
