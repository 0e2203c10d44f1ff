/*
 * Posts toast text as a message to a shared handler, whose thread shows it.
 */
package app.common.util;

import android.os.Bundle;
import android.os.Message;

public class ToastHelper {

    /** A short toast, shown through app.common.ToastHelper's message 8100. */
    public static void showToast(String message) {
        Message msg = Message.obtain(app.common.ToastHelper.handler, 8100);
        Bundle data = new Bundle();
        // The text travels in the data bundle under strMessage.
        data.putString("strMessage", message);
        msg.setData(data);
        msg.sendToTarget();
    }
}
