package com.pelvomex.officemessenger.projectlib.data

/**
 * A roomKey of 0 is not checked here; subscribers treat it as every room.
 */
class ChatStatusEvent(val roomKey: Long)
