package app.fingerprint;

/**
 * The answer of one fingerprint read.
 */
public interface FingerprintCallback {
    void onSuccess(int resultCode);

    void onFailure(FingerprintResult failureReason, boolean lockedOut, CharSequence errorMessage, int errorCode, int maxAttempts);
}
