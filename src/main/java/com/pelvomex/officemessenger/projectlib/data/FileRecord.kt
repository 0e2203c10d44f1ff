package com.pelvomex.officemessenger.projectlib.data

/**
 * Only the index is kept; the other arguments are accepted and discarded.
 */
class FileRecord(
    fileId: Int,
    fileSize: Long,
    filePath: String,
    val index: Int
)
