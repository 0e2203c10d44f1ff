/*
 * Eight message kinds with a name lookup; fromName needs an exact, case-sensitive match and
 * returns NONE for null or unknown names.
 */
package com.pelvomex.officemessenger.constants

enum class MessageKind {
  NONE,
  CHAT,
  MESSAGE,
  MY_NOTE,
  MESSAGE_SEND,
  MESSAGE_FORWARDING,
  MY_NOTE_FORWARDING,
  MESSAGE_FILE_FORWARDING;

  companion object {
    fun fromName(name: String?): MessageKind =
      MessageKind.values().firstOrNull { it.name == name }
        ?: NONE
  }
}
