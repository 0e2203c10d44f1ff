/*
 * Contract that each fingerprint backend fulfils: report hardware and enrolment, run
 * authentication under a cancellation signal, and return a tag that the controller compares so it
 * does not replace a module with one of the same tag.
 */
package app.fingerprint;

import androidx.core.os.CancellationSignal;

public interface FingerprintModule {
    void authenticate(CancellationSignal cancellationSignal, FingerprintCallback fingerprintCallback, FingerprintAuth.AuthenticationListener authenticationListener);

    boolean hasFingerprintRegistered();

    boolean isHardwarePresent();

    int tag();
}
