/*
 * Closes input streams when a failed close should not stop the caller: any IOException from close
 * is swallowed.
 */
package com.pelvomex.officemessenger.projectlib.svg;

import java.io.IOException;
import java.io.InputStream;

class StreamUtils {

    /** Closes quietly; null is allowed. */
    static void close(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }
}
