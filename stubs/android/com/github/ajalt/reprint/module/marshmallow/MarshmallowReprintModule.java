package com.github.ajalt.reprint.module.marshmallow;

import android.content.Context;

import androidx.core.os.CancellationSignal;

import app.fingerprint.FingerprintAuth;
import app.fingerprint.FingerprintCallback;
import app.fingerprint.FingerprintModule;
import app.fingerprint.FingerprintResult;

/**
 * Stand-in for the fingerprint reader library's platform module (com.github.ajalt.reprint, which no
 * registry serves). The reader is a device: this stand-in has none. It reports no hardware and no
 * registered fingerprint, and answers a read with the answer set on it, unless a test's own call
 * sets those (setReader).
 */
public class MarshmallowReprintModule implements FingerprintModule {
    private static boolean hardwarePresent;
    private static boolean fingerprintRegistered;
    private static boolean nextReadMatches;

    public MarshmallowReprintModule(Context context, FingerprintAuth.FingerprintLogger logger) {
    }

    /** For tests: a reader that is present, holds fingerprints, and matches (or not) the next finger. */
    public static void setReader(boolean present, boolean registered, boolean matches) {
        hardwarePresent = present;
        fingerprintRegistered = registered;
        nextReadMatches = matches;
    }

    @Override
    public void authenticate(CancellationSignal cancellationSignal, FingerprintCallback callback, FingerprintAuth.AuthenticationListener listener) {
        if (nextReadMatches) {
            callback.onSuccess(tag());
        } else {
            callback.onFailure(FingerprintResult.AUTHENTICATION_FAILED, false, "Not recognized", 0, 0);
        }
    }

    @Override
    public boolean hasFingerprintRegistered() {
        return fingerprintRegistered;
    }

    @Override
    public boolean isHardwarePresent() {
        return hardwarePresent;
    }

    @Override
    public int tag() {
        return 1;
    }
}
