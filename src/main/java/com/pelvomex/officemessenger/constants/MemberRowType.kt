/*
 * Three member row kinds, ordered HEADER, GROUP, USER by ordinal.
 */
package com.pelvomex.officemessenger.constants

enum class MemberRowType {
  HEADER,
  GROUP,
  USER
}
