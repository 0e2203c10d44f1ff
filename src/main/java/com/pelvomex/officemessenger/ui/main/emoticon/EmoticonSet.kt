/*
 * Holds one emoticon group: its id, list position, enabled flag, the JSON array text it came from
 * and the keys read from that array in order.
 */
package com.pelvomex.officemessenger.ui.main.emoticon

import app.common.JsonParser

class EmoticonSet {
    var position: Int = 0
        private set
    var groupId: Int = 0
        private set
    var arrayString: String = ""
        private set
    val emoticonKeys: ArrayList<Long> = ArrayList<Long>()
    var enabled: Boolean = true
        private set

    constructor()

    constructor(
        groupId: Int,
        jsonInfo: JsonParser,
        position: Int,
        enabled: Boolean,
    ) {
        this.groupId = groupId
        this.arrayString = jsonInfo.toArrayString()
        this.position = position
        this.enabled = enabled

        val infoLength = jsonInfo.arrayLength

        // Keys are read from indexes 0 until arrayLength; the no-argument constructor leaves the
        // keys empty and groupId at 0.
        for (i in 0 until infoLength) {
            emoticonKeys.add(jsonInfo.getLongAt(i))
        }
    }
}
