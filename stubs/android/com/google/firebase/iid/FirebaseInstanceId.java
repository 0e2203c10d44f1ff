// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, firebase-iid AAR),
// which this build does not link. It holds only the members the app calls and never has a token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Like the library before a token has been issued: null.
     */
    public String getToken() {
        return null;
    }
}
