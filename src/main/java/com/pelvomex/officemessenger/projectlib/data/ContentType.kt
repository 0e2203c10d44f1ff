/*
 * Wraps one ErrorType value in a read-only holder.
 */
package com.pelvomex.officemessenger.projectlib.data

import com.pelvomex.officemessenger.constants.ErrorType

class ContentType(val type: ErrorType)
