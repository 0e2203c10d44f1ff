package com.pelvomex.officemessenger.projectlib.data

/**
 * Carries only the key of the room that received the message.
 */
class MessageReceivedEvent(val nRoomKey: Long)
