package com.pelvomex.officemessenger.projectlib.data

/**
 * type defaults to 0 when no code is given.
 */
class MessageEvent @JvmOverloads constructor(val type: Int = 0)
