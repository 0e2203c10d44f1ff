package app.fingerprint;

public class AuthenticationListeners {

    /** Asks for no further read after a failed one. */
    public static FingerprintAuth.AuthenticationListener defaultListener() {
        return (result, attempts) -> false;
    }
}
