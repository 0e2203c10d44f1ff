/*
 * Handles the buttons attached to messenger notifications. The reply actions read the typed text
 * from RemoteInput and start SendNotificationTask, and the read actions start
 * MarkNotificationReadTask. Both tasks receive the NotificationSendInfo from the NotiSend extra
 * and the notification id from nID, which they use to cancel the notification when they finish.
 */
package com.pelvomex.officemessenger.fcm;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

public class MyFirebaseNotificationSendReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 인라인 답장 Action Tag 처리
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && intent != null && intent.getAction() != null){
            String sAction = intent.getAction();
            // The id is -1 when the sender supplied no nID.
            int nNotifyId = intent.getIntExtra("nID",-1);
            String TAG_ = intent.getStringExtra("TAG");
            if(sAction.equals("com.pelvomex.officemessenger.ACTION_MESSAGE")
                    || sAction.equals("com.pelvomex.officemessenger.ACTION_CHAT")) {

                NotificationSendInfo notiSend = (NotificationSendInfo) intent.getSerializableExtra("NotiSend");
                String strContents = "";

                // Null results mean no reply text came with the intent, so no task is started.
                Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                if (remoteInput != null) {
                    // The RemoteInput result key is the action string that matches the info type;
                    // any other type sends empty contents.
                    if (notiSend.getType().equals("Chat")) {
                        strContents = (String) remoteInput.getCharSequence("com.pelvomex.officemessenger.ACTION_CHAT");
                    } else if (notiSend.getType().equals("Message")) {
                        strContents = (String) remoteInput.getCharSequence("com.pelvomex.officemessenger.ACTION_MESSAGE");
                    }

                    SendNotificationTask sendNotificationTask = new SendNotificationTask(context, notiSend, strContents, nNotifyId);
                    // THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of queuing on
                    // the default serial executor.
                    sendNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else if (sAction.equals("com.pelvomex.officemessenger.ACTION_MESSAGE_READ")
                    || sAction.equals("com.pelvomex.officemessenger.ACTION_CHAT_READ")) {
                NotificationSendInfo notiSend = (NotificationSendInfo) intent.getSerializableExtra("NotiSend");
                MarkNotificationReadTask markNotificationReadTask = new MarkNotificationReadTask(context,notiSend,nNotifyId);
                markNotificationReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
