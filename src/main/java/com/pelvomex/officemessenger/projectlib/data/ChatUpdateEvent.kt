package com.pelvomex.officemessenger.projectlib.data

/**
 * Carries only the key of the chat whose stored text changed.
 */
class ChatUpdateEvent(val chatKey: Long)
