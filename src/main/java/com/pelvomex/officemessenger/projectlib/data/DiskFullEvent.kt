package com.pelvomex.officemessenger.projectlib.data

/**
 * nTag is the request tag of the refused transfer; some paths pass 0.
 */
class DiskFullEvent(val nTag: Int)
