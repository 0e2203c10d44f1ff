package com.pelvomex.officemessenger.projectlib.data

/**
 * readVersion is the chat key the member's room row now ends at.
 */
class RoomMemberRemovedEvent(val roomKey: Long, val memberKey: Long, val readVersion: Long)
