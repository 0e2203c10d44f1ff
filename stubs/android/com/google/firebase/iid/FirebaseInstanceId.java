// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, firebase-iid AAR),
// which this build does not link. It holds only the members the app calls; the token is the one
// the push host last issued through FirebaseInstanceIdService (none until then).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Like the library before a token has been issued: null.
     */
    public String getToken() {
        return token;
    }
}
