/*
 * Static entry point for fingerprint checks that forwards every call to the FingerprintController
 * singleton. initialize or initializeWithLogger has to run first: until then no backend module is
 * chosen, so isHardwarePresent and hasRegisteredFingerprints return false and authenticate reports
 * NO_HARDWARE through the callback.
 */
package app.fingerprint;

import android.content.Context;

public class FingerprintAuth {
    public static void authenticate(FingerprintCallback callback) {
        authenticateWithListener(callback, AuthenticationListeners.defaultListener());
    }

    public static void authenticateWithListener(FingerprintCallback callback, AuthenticationListener listener) {
        FingerprintController.INSTANCE.authenticate(callback, listener);
    }

    public static boolean hasRegisteredFingerprints() {
        return FingerprintController.INSTANCE.hasRegisteredFingerprints();
    }

    /**
     * Passes no logger; the controller then substitutes its no-op logger.
     */
    public static void initialize(Context context) {
        FingerprintController.INSTANCE.initialize(context, null);
    }

    public static void initializeWithLogger(Context context, FingerprintLogger logger) {
        FingerprintController.INSTANCE.initialize(context, logger);
    }

    public static boolean isHardwarePresent() {
        return FingerprintController.INSTANCE.isHardwarePresent();
    }

    public interface AuthenticationListener {
        boolean onResult(FingerprintResult fingerprintResult, int i);
    }

    /**
     * Receives diagnostics from whichever backend module is loaded.
     */
    public interface FingerprintLogger {
        void onError(Throwable th, String str);

        void onInfo(String str);
    }
}
