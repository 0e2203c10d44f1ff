// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (old Firebase Instance ID service),
// which this build does not link. The push host starts the service with a
// com.google.firebase.INSTANCE_ID_EVENT intent carrying the new token in the extra "token"; the
// token is kept for FirebaseInstanceId.getToken() and onTokenRefresh is called, as the library does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            FirebaseInstanceId.getInstance().token = intent.getStringExtra("token");
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
