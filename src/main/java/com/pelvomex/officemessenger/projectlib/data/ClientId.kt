/*
 * Holds one client UUID string, fixed once constructed.
 */
package com.pelvomex.officemessenger.projectlib.data

class ClientId(val clientUUID: String)
