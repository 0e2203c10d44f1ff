package com.pelvomex.officemessenger.projectlib.data

/**
 * Carries only the key of the notice that was read.
 */
class NoticeReadEvent(val id: Long)
