package app.fingerprint;

/**
 * Why a fingerprint read failed.
 */
public enum FingerprintResult {
    NO_HARDWARE,
    NO_FINGERPRINTS_REGISTERED,
    AUTHENTICATION_FAILED
}
