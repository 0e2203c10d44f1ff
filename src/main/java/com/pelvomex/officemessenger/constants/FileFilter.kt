/*
 * Nine file filter choices; All is first and ETC last by ordinal.
 */
package com.pelvomex.officemessenger.constants

enum class FileFilter {
  All,
  PPT,
  DOC,
  XLS,
  HWP,
  PDF,
  TXT,
  IMG,
  ETC
}
