package com.pelvomex.officemessenger.projectlib.data

/**
 * Keeps the caller's list, so later changes to that list show here.
 */
class MessageDeleteEvent(val messageKeys: List<Long>)
