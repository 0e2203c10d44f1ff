package com.pelvomex.officemessenger.projectlib.data

/**
 * Posted when a long chat text has been uploaded: nTag is the sender's request tag, nChatKey the
 * key the file server gave the text.
 */
class ChatSendEvent(val nTag: Int, val nChatKey: Long)
