/*
 * Carries an enabled flag and a URL string; neither can change.
 */
package com.pelvomex.officemessenger.projectlib.data

class UrlConfig(val enabled: Boolean, val url: String)
