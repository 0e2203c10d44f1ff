package com.pelvomex.officemessenger.projectlib.data

/**
 * Every poster passes only the flag, so message stays null.
 */
class BooleanResultEvent(val isSuccess: Boolean) {
    val message: String? = null
}
