/*
 * Eight write modes whose codes 0 to 7 match their ordinals, looked up by name or by code.
 */
package com.pelvomex.officemessenger.constants

enum class WriteMode(val code: Int) {
    NONE(0),
    ANSWER(1),
    ALL_ANSWER(2),
    ALL_ANSWER_NEW(3),
    FORWARDING(4),
    FILE_FORWARDING(5),
    RE_SEND(6),
    SEND_WITH_MEMBER(7);
    companion object {
        private val codeMap = WriteMode.values().associateBy(WriteMode::code)

        /**
         * Needs an exact, case-sensitive match; null or unknown names give NONE.
         */
        fun fromName(name: String?): WriteMode = WriteMode.values().firstOrNull { it.name == name } ?: NONE
        /**
         * Codes outside 0 to 7 give null, e.g. fromCode(8).
         */
        fun fromCode(code: Int): WriteMode? = codeMap[code]
    }
}
