/*
 * Mutable record for one device entry, with a title, summary, detail, enabled flag and Long time,
 * each freely reassignable and starting blank, false or zero.
 */
package com.pelvomex.officemessenger.projectlib.ui2

class DeviceItem {
    var title: String = ""
    var enabled: Boolean = false
    var summary: String = ""
    var detail: String = ""
    /**
     * Defaults to 0L, so an unset time reads as zero.
     */
    var time: Long = 0L

    // The following setters accept values that are not stored.
    fun setReservedN(reservedN: String) {

    }

    fun setReservedO(reservedO: String) {

    }

    fun setReservedI(reservedI: String) {

    }

    fun setReservedH(reservedH: String) {

    }

    fun setReservedJ(reservedJ: String) {

    }

    fun setReservedF(reservedF: String) {

    }

    fun setReservedFlag(reservedFlag: Boolean) {

    }

    fun setReservedK(reservedK: String) {

    }
}
