/*
 * Pairs an enabled flag with a URL string, both read-only.
 */
package com.pelvomex.officemessenger.projectlib.data

class DownloadUrl(val enabled: Boolean, val url: String)
