/*
 * Two security levels with int codes; fromName falls back to NORMAL for null or unmatched names,
 * while fromCode returns null for any code other than 1 or 2.
 */
package com.pelvomex.officemessenger.constants

enum class MessageSecurity(val code: Int) {
  NORMAL(1),
  SECRET(2);

  companion object {
    private val codeMap = MessageSecurity.values().associateBy(MessageSecurity::code)

    fun fromName(name: String?): MessageSecurity = MessageSecurity.values().firstOrNull { it.name == name }
        ?: NORMAL
    fun fromCode(code: Int): MessageSecurity? = codeMap[code]
  }
}
