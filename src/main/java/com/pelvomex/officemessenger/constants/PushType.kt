/*
 * Push kinds keyed by int code; negative codes run from -4 to -1, and 4 is skipped between 3 and
 * 5.
 */
package com.pelvomex.officemessenger.constants

enum class PushType(val code: Int) {
  NOT_FOUND(-4),
  EMPTY(-3),
  RESERVE_TITLE(-2),
  DATE(-1),
  MESSAGE(0),
  KEEPER_APPROVAL_REQUEST(1),
  KEEPER_APPROVAL_OK(2),
  KEEPER_APPROVAL_REJECT(3),
  VIDEO_CALL_REQUEST(5),
  OFFICE_CALL_REQUEST(6),
  REMOTE_METTING_REQUEST(7);

  companion object {
    private val codeMap = values().associateBy(PushType::code)

    /**
     * Unmapped codes give null, e.g. fromCode(4) or fromCode(8).
     */
    fun fromCode(code: Int): PushType? = codeMap[code]
  }
}
