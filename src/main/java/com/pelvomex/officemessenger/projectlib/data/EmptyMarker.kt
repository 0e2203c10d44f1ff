/*
 * A class with no properties or methods; instances carry no data.
 */
package com.pelvomex.officemessenger.projectlib.data

class EmptyMarker
