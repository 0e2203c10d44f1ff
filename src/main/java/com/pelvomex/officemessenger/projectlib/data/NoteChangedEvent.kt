package com.pelvomex.officemessenger.projectlib.data

/**
 * noteId carries either a request tag or a status code (positive, 0 or -1); nothing tells them apart.
 */
class NoteChangedEvent(val noteId: Long)
