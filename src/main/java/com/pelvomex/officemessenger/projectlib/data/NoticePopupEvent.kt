package com.pelvomex.officemessenger.projectlib.data

/**
 * Either text may be null; subscribers check before showing the popup.
 */
class NoticePopupEvent(val title: String?, val contents: String?)
