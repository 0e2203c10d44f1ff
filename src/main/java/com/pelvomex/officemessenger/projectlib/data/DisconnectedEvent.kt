package com.pelvomex.officemessenger.projectlib.data

/**
 * Holds no state.
 */
class DisconnectedEvent
