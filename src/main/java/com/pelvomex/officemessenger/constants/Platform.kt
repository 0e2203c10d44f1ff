/*
 * Four client platforms, declared as plain constants with no values.
 */
package com.pelvomex.officemessenger.constants

enum class Platform {
  Android,
  iOS,
  Windows,
  MacOS
}
