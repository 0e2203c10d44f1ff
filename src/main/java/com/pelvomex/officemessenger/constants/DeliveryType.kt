/*
 * Six delivery states; fromName needs an exact, case-sensitive name match and returns NONE for
 * null or unknown input.
 */
package com.pelvomex.officemessenger.constants

enum class DeliveryType {
  NONE,
  SEND,
  RECEIVE,
  CONFIRM,
  REFER,
  HIDDEN_REFER;

  companion object {
    fun fromName(name: String?): DeliveryType =
      DeliveryType.values().firstOrNull { it.name == name }
        ?: NONE
  }
}
