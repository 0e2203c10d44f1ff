package com.pelvomex.officemessenger.projectlib.data

/**
 * The member key is accepted and discarded; subscribers reload whatever member was changed.
 */
class MemberChangedEvent(memberKey: Long)
