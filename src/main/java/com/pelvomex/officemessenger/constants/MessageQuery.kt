package com.pelvomex.officemessenger.constants

/**
 * A page request of the message box: the filter, the message to page from (0 for the newest)
 * and the search text. Type follows the key: "Low" pages below a given message, "Last" reads the
 * newest page.
 */
class MessageQuery(
    val sortType: MessageFilter,
    val baseMessageKey: Long,
    val searchString: String?
) {
    /** Sender filter; no screen sets one, so the request leaves it out. */
    val members: ArrayList<Long>? = null

    val filter: String
        get() = sortType.name

    val type: String
        get() = if (baseMessageKey > 0) "Low" else "Last"

    val messageKey: Long
        get() = baseMessageKey

    val searchText: String?
        get() = searchString
}
