/*
 * Sends a POST request to hostUrl + stringUrl with OkHttp and returns the response body as a
 * string. postJson serialises a JsonWriter as a JSON body and postForm sends form-encoded text;
 * both go through sendRequest. When there is no network, the call throws an IOException, or the
 * body comes back empty, the caller gets the JSON text {"Result":false,"ErrorMessage":"Network
 * Check Error"} instead, so callers can always parse the result as a JSON object.
 */
package app.common;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

public class HttpRequests {
    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");


    public static String postJson(Context context, String hostUrl, String stringUrl, JsonWriter jsonData) {

        return sendRequest(context, hostUrl, stringUrl, jsonData.toJsonString(), 60000, true);
    }

    public static String postForm(Context context, String hostUrl, String stringUrl, String formData) {

        return sendRequest(context, hostUrl, stringUrl, formData, 60000, false);
    }


    public static String sendRequest(Context context, String hostUrl, String stringUrl, String body, int timeOut, boolean isJson) {
        String response = "";


        // Checks connectivity before building the request, so nothing is sent when CommonUtils
        // reports no network.
        if(!CommonUtils.isNetworkConnected(context)){
            JsonWriter jsonError = new JsonWriter();
            jsonError.putBoolean("Result", false);
            jsonError.putString("ErrorMessage", "Network Check Error");

            return jsonError.toJsonString();
        }


        // Plain concatenation with no separator added, so exactly one of the two parts must supply
        // the slash between host and path.
        String url = hostUrl + stringUrl;

        RequestBody requestBody = RequestBody.create(isJson ? jsonMediaType : formMediaType, body);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try {
            // A new client is built for every request, and the call blocks the calling thread
            // until the body has been read.
            OkHttpClient client = new OkHttpClient();
            response = client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        }

        // An empty body from the server also becomes the error object, so callers cannot tell it
        // apart from a failed connection.
        if (response.isEmpty()) {
            JsonWriter jsonError = new JsonWriter();
            jsonError.putBoolean("Result", false);
            jsonError.putString("ErrorMessage", "Network Check Error");
            response = jsonError.toJsonString();
        }

        return response;
    }
}
