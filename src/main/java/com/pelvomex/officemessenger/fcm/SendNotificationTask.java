/*
 * Sends a reply typed into a notification to the server, then removes that notification.
 * doInBackground builds a JSON body from NotificationSendInfo, the reply text and the device
 * language, posts it to /api/notification/send and maps the reply into a SendResult.
 * onPostExecute, on the main thread, shows a toast for any failure and cancels the notification by
 * id in either case.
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
public class SendNotificationTask extends AsyncTask<Void, Void, SendNotificationTask.SendResult> {

    private final Context context;
    private final NotificationSendInfo notiSend;
    private final String contents;
    private final int notificationId;

    public SendNotificationTask(Context context, NotificationSendInfo notiSend,String strContents,int nNotifyId) {
        this.context = context;
        this.notiSend = notiSend;
        contents = strContents;
        notificationId = nNotifyId;
    }
    @Override
    protected SendResult doInBackground(Void... params) {
        SendResult result = new SendResult();
        JsonWriter writer = new JsonWriter();

        // A Chat reply targets the room through RoomKey. A Message reply targets
        // ResponseMessageKey and ResponseType, which only the Message reply constructor sets.
        // Other types send only the common fields.
        if(notiSend.getType().equals("Chat")){
            writer.putLong("RoomKey",notiSend.getKey());
        }else if(notiSend.getType().equals("Message")){
            writer.putLong("ResponseMessageKey",notiSend.getResponseMessageKey());
            writer.putString("ResponseType",notiSend.getResponseType());
        }
        writer.putLong("CompanyKey",notiSend.getCompanyKey());
        writer.putLong("MemberKey",notiSend.getMemberKey());
        writer.putString("Type",notiSend.getType());
        writer.putString("Contents", contents);
        // The language code of the current configuration locale, such as en.
        writer.putString("Language",context.getResources().getConfiguration().locale.getLanguage());
        LogHelper.logDebug("MyFireBaseNotificationSendSync " + writer.toString());
        String responseText = HttpRequests.postJson(context, PathConfig.apiBaseUrl, "/api/notification/send", writer);
        LogHelper.logDebug("RECEIVE " + responseText);

        JsonParser reader = new JsonParser();
        // A reply that does not parse as a JSON object is reported with the localized network
        // error text.
        if (!reader.parseObject(responseText)) {
            result.success = false;
            result.message = context.getString(R.string.Login_NetworkError);
            return result;
        }

        // The server refused the reply, so its Message field becomes the toast text.
        if (!reader.getBoolean("Result")) {
            result.success = false;
            result.message = reader.getString("Message");
            return result;
        }
        result.success = true;
        return result;
    }

    @Override
    protected void onPostExecute(SendResult result) {
        if (!result.success) {
            Toast toast = Toast.makeText(context, result.message, Toast.LENGTH_SHORT);
            toast.show();
        }
        LogHelper.logDebug("calcel notification " + contents + "!!!$$$$" + notificationId);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        // Cancelling also happens after a failure, and the reply text is not kept, so a failed
        // reply must be typed again elsewhere.
        notificationManager.cancel(notificationId);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }
    /**
     * success starts false and message starts empty, and only doInBackground changes them.
     */
    protected class SendResult {
        boolean success = false;
        String message = "";
    }
}
