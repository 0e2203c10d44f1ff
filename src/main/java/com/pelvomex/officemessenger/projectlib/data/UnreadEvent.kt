package com.pelvomex.officemessenger.projectlib.data

import com.pelvomex.officemessenger.constants.MessageSecurity

/**
 * nTag is the request tag the room was created with; roomType must not be null.
 */
class UnreadEvent(val nTag: Int, val roomKey: Long, val roomType: MessageSecurity)
