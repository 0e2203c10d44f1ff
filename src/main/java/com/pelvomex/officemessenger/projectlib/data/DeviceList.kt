/*
 * Wraps an ArrayList of DeviceItem; the list itself stays mutable.
 */
package com.pelvomex.officemessenger.projectlib.data

import com.pelvomex.officemessenger.projectlib.ui2.DeviceItem

class DeviceList(val arrDevice: ArrayList<DeviceItem>)
