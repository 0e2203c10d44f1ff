/*
 * Shows toasts through a static Handler. A message with what set to 8100 carries strMessage and
 * nTime in its data Bundle, and nTime 0 or absent gives a short toast while any other value gives
 * a long one. setContext must be called first, because every toast uses the stored context. The
 * Handler is built in the static initialiser, so it is bound to the looper of the thread that
 * first loads this class.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastHelper {
	private static Context appContext = null;
    public static Handler handler;

    static {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {

                    case 8100:
                        String strMsg = msg.getData().getString("strMessage");
                        int nTime = msg.getData().getInt("nTime", 0);

                        Toast.makeText(appContext, strMsg, (nTime == 0) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();

                        break;

                    default:
                        break;
                }

                // Every message is reported as handled, including codes other than 8100, which are
                // simply dropped.
                return true;
            }
        });
    }


    /**
     * Stores the context used by all later toasts; the fromApp flag is not read.
     */
    public static void setContext(Context context, boolean fromApp){
		appContext = context;
	}
}
