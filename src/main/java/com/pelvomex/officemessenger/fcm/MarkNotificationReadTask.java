/*
 * Reports to the server that a chat or message shown in a notification has been read, then removes
 * that notification. The work runs as an AsyncTask. doInBackground builds a JSON body from
 * NotificationSendInfo, posts it to /api/notification/read and turns the reply into a ReadResult.
 * onPostExecute runs on the main thread, shows a toast for any failure and cancels the
 * notification by id either way.
 */
package com.pelvomex.officemessenger.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.common.HttpRequests;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.common.LogHelper;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.PathConfig;

/**
 * server에 전송한다.
 */
public class MarkNotificationReadTask extends AsyncTask<Void, Void, MarkNotificationReadTask.ReadResult> {

    private final Context context;
    private final NotificationSendInfo notiSend;
    private final int notificationId;

    public MarkNotificationReadTask(Context context, NotificationSendInfo notiSend,int nNotifyId) {
        this.context = context;
        this.notiSend = notiSend;
        notificationId = nNotifyId;
    }
    @Override
    protected ReadResult doInBackground(Void... params) {
        ReadResult result = new ReadResult();
        JsonWriter writer = new JsonWriter();

        // A Chat sends its room and chat keys, and a Message sends its key as MessageKey. Any
        // other type sends only the shared fields below.
        if(notiSend.getType().equals("Chat")){
            writer.putLong("RoomKey",notiSend.getKey());
            writer.putLong("ChatKey",notiSend.getChatKey());
        }else if(notiSend.getType().equals("Message")){
            writer.putLong("MessageKey",notiSend.getKey());
        }
        writer.putLong("CompanyKey",notiSend.getCompanyKey());
        writer.putLong("MemberKey",notiSend.getMemberKey());
        writer.putString("Type",notiSend.getType());
        // The same type string is sent a second time under TAG.
        writer.putString("TAG",notiSend.getType());
        LogHelper.logEntry(writer);
        String responseText = HttpRequests.postJson(context, PathConfig.apiBaseUrl, "/api/notification/read", writer);
        LogHelper.logDebug("RECEIVE " + responseText);

        JsonParser reader = new JsonParser();
        // A reply that does not parse as a JSON object, such as an empty response, is reported
        // with the localized network error text.
        if (!reader.parseObject(responseText)) {
            result.success = false;
            result.message = context.getString(R.string.Login_NetworkError);
            return result;
        }

        // The server refused the request, so its Message field becomes the toast text.
        if (!reader.getBoolean("Result")) {
            result.success = false;
            result.message = reader.getString("Message");
            return result;
        }
        result.success = true;
        return result;
    }

    @Override
    protected void onPostExecute(ReadResult result) {
        if (!result.success) {
            Toast toast = Toast.makeText(context, result.message, Toast.LENGTH_SHORT);
            toast.show();
        }
        // Cancelling also happens after a failure, so the notification disappears even when the
        // read mark did not reach the server.
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
    /**
     * success starts false and message starts empty, and only doInBackground changes them.
     */
    protected class ReadResult {
        boolean success = false;
        String message = "";
    }
}
