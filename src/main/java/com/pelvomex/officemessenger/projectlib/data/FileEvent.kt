package com.pelvomex.officemessenger.projectlib.data

/**
 * The value is stored as given: positive, 0 and -1 are the values posted.
 */
class FileEvent(val value: Long)
