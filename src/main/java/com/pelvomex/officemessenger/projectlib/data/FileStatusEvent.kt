package com.pelvomex.officemessenger.projectlib.data

/**
 * Progress of one chat file upload. The five-argument form marks the upload done with nPercent
 * 100; it carries the file's name, the room (0 for a room not made yet) and that room's members.
 */
class FileStatusEvent private constructor(
    val nTag: Int,
    val nPercent: Int,
    val nFileKey: Long,
    val bDone: Boolean,
    val fileName: String = "",
    val roomKey: Long = 0L,
    val memberKeys: ArrayList<Long>? = null
) {
    constructor(nTag: Int, nPercent: Int, nFileKey: Long) : this(nTag, nPercent, nFileKey, false)

    constructor(nTag: Int, nFileKey: Long, fileName: String, roomKey: Long, fileKeys: ArrayList<Long>?) :
        this(nTag, 100, nFileKey, true, fileName, roomKey, fileKeys)
}
