package app.common;

import android.content.Context;

import g.u;
import g.v;
import g.y;
import g.z;

import java.io.IOException;

public class HttpRequests {
    public static final u formMediaType = u.c("application/x-www-form-urlencoded");
    public static final u jsonMediaType = u.c("application/json; charset=utf-8");


    public static String postJson(Context context, String hostUrl, String stringUrl, JsonWriter jsonData) {

        return sendRequest(context, hostUrl, stringUrl, jsonData.toJsonString(), 60000, true);
    }

    public static String postForm(Context context, String hostUrl, String stringUrl, String formData) {

        return sendRequest(context, hostUrl, stringUrl, formData, 60000, false);
    }


    /**
     * No network, an IOException or an empty body all return
     * {"Result":false,"ErrorMessage":"Network Check Error"}, so callers parse a single shape.
     */
    public static String sendRequest(Context context, String hostUrl, String stringUrl, String body, int timeOut, boolean isJson) {
        String response = "";


        if(!CommonUtils.isNetworkConnected(context)){
            JsonWriter jsonError = new JsonWriter();
            jsonError.putBoolean("Result", false);
            jsonError.putString("ErrorMessage", "Network Check Error");

            return jsonError.toJsonString();
        }


        // Plain concatenation with no separator added: "a/" + "b" gives "a/b", but "a" + "b" gives
        // "ab".
        String url = hostUrl + stringUrl;

        // isJson picks the JSON content type; otherwise the body is sent as form-urlencoded.
        z requestBody = z.c(isJson ? jsonMediaType : formMediaType, body);
        y request = new y.a_2()
                .g(url)
                .e(requestBody)
                .a();

        try {
            v client = new v();
            response = client.p(request).y().a().n();
        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        }

        if (response.isEmpty()) {
            JsonWriter jsonError = new JsonWriter();
            jsonError.putBoolean("Result", false);
            jsonError.putString("ErrorMessage", "Network Check Error");
            response = jsonError.toJsonString();
        }

        return response;
    }
}
