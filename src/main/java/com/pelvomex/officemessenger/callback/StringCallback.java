/*
 * Single-method callback through which a caller receives one String value.
 */
package com.pelvomex.officemessenger.callback;

public interface StringCallback {
  void onValue(String value);
}
