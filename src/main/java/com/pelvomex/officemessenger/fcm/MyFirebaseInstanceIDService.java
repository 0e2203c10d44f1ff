/*
 * When the Firebase token is refreshed, posts a task to the main thread that resends the
 * notification settings through MessageDispatcher, then lets the base class handle the refresh.
 */
package com.pelvomex.officemessenger.fcm;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelvomex.officemessenger.sync.MessageDispatcher;

    public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

        @Override
        public void onTokenRefresh() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MessageDispatcher.getInstance().sendNotiSettings();
                }
            });
            super.onTokenRefresh();
        }
    }
