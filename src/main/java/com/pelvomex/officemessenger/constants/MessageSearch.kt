package com.pelvomex.officemessenger.constants

/**
 * A file box search: the file filter, the file to page from (0 for the newest) and the search
 * text.
 */
class MessageSearch(
    val fileFilter: FileFilter,
    val fileKey: Long,
    val searchText: String
) {
    /** Sender filter; no screen sets one, so the request sends an empty list. */
    val sendMembers: ArrayList<Long>? = null

    val filter: String
        get() = fileFilter.name
}
