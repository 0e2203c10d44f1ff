/*
 * Holds one integer count, read-only after construction.
 */
package com.pelvomex.officemessenger.projectlib.data

class Counter(val count: Int)
