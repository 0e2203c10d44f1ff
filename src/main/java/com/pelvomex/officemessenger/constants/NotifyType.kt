/*
 * Notification kinds keyed by int code, with 4 left unassigned; fromName falls back to NONE for
 * null or unknown names.
 */
package com.pelvomex.officemessenger.constants

enum class NotifyType(val code: Int?) {
  MESSAGE(0),
  CHAT(1),
  NOTICE(2),
  BADGE(3),
  MESSAGE_READ(5),
  NONE(6),
  MODIFY(7);

  companion object {
    private val codeMap = NotifyType.values().associateBy(NotifyType::code)

    fun fromName(name: String?): NotifyType =
      NotifyType.values().firstOrNull { it.name == name }
        ?: NONE

    /**
     * Unmapped codes give null rather than NONE, e.g. fromCode(4) is null while fromCode(6) is
     * NONE.
     */
    fun fromCode(code: Int): NotifyType? = codeMap[code]
  }
}
