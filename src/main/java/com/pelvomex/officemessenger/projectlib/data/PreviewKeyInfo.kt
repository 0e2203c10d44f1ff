/*
 * Pairs an enabled flag with a preview key string, both read-only.
 */
package com.pelvomex.officemessenger.projectlib.data

class PreviewKeyInfo(val enabled: Boolean, val preViewKey: String)
