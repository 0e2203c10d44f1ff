/*
 * Three error kinds, with no values or lookup attached to them.
 */
package com.pelvomex.officemessenger.constants

enum class ErrorType {
  EXPIRE,
  FILE_NAME_LONG,
  SOCKET_EXCEPTION
}
