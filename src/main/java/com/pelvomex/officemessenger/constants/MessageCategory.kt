/*
 * Three message categories, declared as plain constants without extra values.
 */
package com.pelvomex.officemessenger.constants

enum class MessageCategory {
  MESSAGE,
  MYNOTE,
  NOTICE
}
