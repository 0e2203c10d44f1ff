package com.pelvomex.officemessenger.projectlib.data

/**
 * Progress of one chat file upload. The five-argument form marks the upload done with nPercent
 * 100; its file name, room key and key list are accepted and discarded.
 */
class FileStatusEvent private constructor(
    val nTag: Int,
    val nPercent: Int,
    val nFileKey: Long,
    val bDone: Boolean
) {
    constructor(nTag: Int, nPercent: Int, nFileKey: Long) : this(nTag, nPercent, nFileKey, false)

    constructor(nTag: Int, nFileKey: Long, fileName: String, roomKey: Long, fileKeys: ArrayList<Long>?) :
        this(nTag, 100, nFileKey, true)
}
