/*
 * Holds one Long value, read-only after construction.
 */
package com.pelvomex.officemessenger.projectlib.data

class TimeValue(val value: Long)
