package com.pelvomex.officemessenger.projectlib.data

/**
 * The member key is accepted and discarded.
 */
class RoomRefreshEvent(memberKey: Long)
