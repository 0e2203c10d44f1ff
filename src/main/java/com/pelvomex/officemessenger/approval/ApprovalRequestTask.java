/*
 * Sends one approval decision off the main thread. doInBackground builds a form body from the
 * session and the request, posts it, and copies Result and ErrorMessage into a fresh ApprovalInfo.
 * onPostExecute then hands that object to the callback on the main thread.
 */
package com.pelvomex.officemessenger.approval;

import android.os.AsyncTask;

import app.common.HttpRequests;
import app.common.JsonParser;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SessionState;

import java.net.URLEncoder;

/**
 * Sends an approval decision (1 agree, 2 reject with a cause) to the request's address on the
 * approval server; answers {Result, ErrorMessage}.
 */
public class ApprovalRequestTask extends AsyncTask<Void, Void, ApprovalInfo> {
    public interface ApprovalCallback {
        void onResult(ApprovalInfo result);
    }

    private final ApprovalCallback callback;
    private final ApprovalInfo request;
    private final String password;
    private final String message;
    private final int approval;

    /**
     * password and message are both URL-encoded later, so neither may be null.
     */
    public ApprovalRequestTask(ApprovalCallback callback, ApprovalInfo request, String password, String message, int approval) {
        this.callback = callback;
        this.request = request;
        this.password = password;
        this.message = message;
        this.approval = approval;
    }

    @Override
    protected ApprovalInfo doInBackground(Void... params) {
        // A new object rather than the request, so the request's own fields stay as they were.
        ApprovalInfo result = new ApprovalInfo();
        try {
            // Password and message are URL-encoded as UTF-8, so characters such as & or = cannot
            // split the form fields.
            String data = String.format("CompanyKey=%d&MemberKey=%d&Key=%s&ApprovalType=%s&Approval=%d&Password=%s&Message=%s",
                    SessionState.getCompanyKey(), SessionState.getMemberKey(), request.key, request.approvalType, approval,
                    URLEncoder.encode(password, "UTF-8"), URLEncoder.encode(message, "UTF-8"));
            JsonParser reader = new JsonParser();
            reader.parseObject(HttpRequests.postForm(OMMan.getAppContext(), PathConfig.apiBaseUrl, request.url, data));
            result.success = reader.getBoolean("Result");
            result.errorMessage = reader.getString("ErrorMessage");
        } catch (java.io.UnsupportedEncodingException e) {
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ApprovalInfo result) {
        callback.onResult(result);
    }
}
