/*
 * Holds one Int value, read-only after construction.
 */
package com.pelvomex.officemessenger.projectlib.data

class IntValue(val value : Int)
