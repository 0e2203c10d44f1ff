package com.pelvomex.officemessenger.projectlib.data

/**
 * The key is accepted and discarded; subscribers only react to the event itself.
 */
class ConnectEvent(key: Long)
