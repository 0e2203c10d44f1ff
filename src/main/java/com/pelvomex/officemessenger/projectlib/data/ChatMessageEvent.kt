package com.pelvomex.officemessenger.projectlib.data

import com.pelvomex.officemessenger.projectlib.member.Attachment
import com.pelvomex.officemessenger.projectlib.member.FileData

/**
 * Keeps the caller's objects, so later changes to them show here.
 */
class ChatMessageEvent(val chatData: Attachment, val fileIndex: Int, val fileData: FileData)
