/*
 * Single-method callback through which a caller receives one int value.
 */
package com.pelvomex.officemessenger.callback;

public interface IntCallback {
  void onValue(int value);
}
