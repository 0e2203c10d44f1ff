package com.pelvomex.officemessenger.projectlib.data

/**
 * Only the chat key is kept; the directory the file was saved to is accepted and discarded.
 */
class ChatImageEvent(val chatKey: Long, localDir: String)
