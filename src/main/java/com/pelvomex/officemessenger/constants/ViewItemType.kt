package com.pelvomex.officemessenger.constants

/**
 * Enum representing the type of item in a list or view.
 */
enum class ViewItemType(val value: Int) {
  /** Represents an empty item. */
  EMPTY(-3),
  /** Represents a header item. */
  HEADER(-2),
  /** Represents a date item. */
  DATE(-1),
  /** Represents a standard content item. */
  CONTENT(0)
}
