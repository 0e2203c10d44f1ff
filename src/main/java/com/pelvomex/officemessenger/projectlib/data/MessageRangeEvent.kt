package com.pelvomex.officemessenger.projectlib.data

/**
 * result is the number of chats received for the room; type is the paging direction as sent
 * ("Low", "Last", ...), not checked here.
 */
class MessageRangeEvent(val roomKey: Long, val result: Long, val type: String)
