package com.pelvomex.officemessenger.projectlib.data

/**
 * Holds no state, so every error looks the same to subscribers.
 */
class ErrorEvent
