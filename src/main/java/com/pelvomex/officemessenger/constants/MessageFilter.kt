package com.pelvomex.officemessenger.constants

/**
 * Enum representing the available message filter criteria.
 */
enum class MessageFilter {
    /** All messages. */
    All,
    /** Bookmarked messages. */
    Bookmark,
    /** Messages containing files. */
    File,
    /** Important messages. */
    Important,
    /** Unread messages. */
    Unread
}
