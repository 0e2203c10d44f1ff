/*
 * Holds an Attachment, its FileData and an int index as read-only values, each copied from the
 * constructor in init.
 */
package com.pelvomex.officemessenger.constants

import com.pelvomex.officemessenger.projectlib.member.Attachment
import com.pelvomex.officemessenger.projectlib.member.FileData

class ChatFileItem(stChatData: Attachment, index: Int, stFileData: FileData) {
  val chatData: Attachment
  val index: Int
  val fileData: FileData

  init {
    chatData = stChatData
    this.index = index
    fileData = stFileData
  }
}
