package com.pelvomex.officemessenger.projectlib.data

/**
 * Keeps the caller's key list, so later changes to that list show here.
 */
class FileKeysEvent(val keys: ArrayList<Long>, val name: String, val mode: Int, val flag: Boolean)
