// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (old Firebase Instance ID service),
// which this build does not link. Without Firebase no token refresh is ever delivered.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
