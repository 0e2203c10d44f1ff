package com.pelvomex.officemessenger.projectlib.data

/**
 * count is the number of chats just fetched; 0 ends the progress display.
 */
class ChatCountEvent(val count: Long)
