/*
 * Declares four contact kinds; NONE comes first, so its ordinal is zero.
 */
package com.pelvomex.officemessenger.constants

enum class ContactType {
  NONE,
  STATE_MESSAGE,
  TEL,
  PHONE;
}
