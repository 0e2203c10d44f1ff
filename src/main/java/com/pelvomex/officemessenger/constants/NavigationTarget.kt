package com.pelvomex.officemessenger.constants

/**
 * Enum representing possible navigation destinations within the application.
 */
enum class NavigationTarget {

  /**
   * No codes are attached, so stored or compared values rely on name or ordinal.
   */
  MESSAGE_SEND,

  MESSAGE_RECEIVE,

  SEARCH,

  NOTICE,

  NOTE,

  ROOM,

  FILE_LIST,

  FILE_SEND,

  FILE_RECEIVE,

  EMOTICON
}
