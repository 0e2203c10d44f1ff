package com.pelvomex.officemessenger.constants

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.projectlib.OMMan

/**
 * Enum representing different types of search filters.
 * Provides localized display strings and lookup methods.
 */
enum class SearchType {
  ALL,
  NAME,
  DEPARTMENT,
  PHONE,
  EMAIL;

  /**
   * Returns a localized string representation of the search type.
   * The strings are retrieved from `R.array.Organization_Search_Hint_Array` using the
   * [ordinal] of the enum constant.
   *
   * @return The localized hint.
   */
  override fun toString(): String {
    // Indexed by ordinal, so the resource array needs one entry per constant in this order, or
    // this throws.
    return OMMan.getAppContext().resources.getStringArray(R.array.Organization_Search_Hint_Array)[ordinal]
  }

  /**
   * count is a fixed 5, equal to the number of constants.
   */
  companion object lookup {
    /**
     * Retrieves the [SearchType] corresponding to a specific index.
     *
     * @param index The 0-based ordinal index of the search type.
     * @return The corresponding [SearchType] enum instance.
     */
    fun fromOrdinal(index: Int): SearchType {
      // Indices outside 0 to 4 throw ArrayIndexOutOfBoundsException.
      return values()[index]
    }

    /**
     * Returns the total number of search types defined.
     */
    val count: Int
        get() = 5
  }
}
