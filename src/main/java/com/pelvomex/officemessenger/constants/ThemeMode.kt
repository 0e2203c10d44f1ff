package com.pelvomex.officemessenger.constants

/**
 * Enum representing the application theme mode.
 */
enum class ThemeMode(val value: Int) {
  /** Theme follows the system settings. */
  SYSTEM(0),
  /** Light theme is forced. */
  LIGHT(1),
  /** Dark theme is forced. */
  DARK(2)
}
