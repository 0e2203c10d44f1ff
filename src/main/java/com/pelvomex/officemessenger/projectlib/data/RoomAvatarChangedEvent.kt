package com.pelvomex.officemessenger.projectlib.data

/**
 * Carries only the key of the room whose picture or name changed.
 */
class RoomAvatarChangedEvent(val roomKey: Long)
