/*
 * Loads one approval request off the main thread into an ApprovalInfo that also keeps the
 * request's url, key and type, the fields ApprovalRequestTask later reads to post a decision.
 * onPreExecute signals the callback first, and doInBackground does the post and the parsing.
 * onPostExecute passes the result back on the main thread.
 */
package com.pelvomex.officemessenger.approval;

import android.content.Context;
import android.os.AsyncTask;

import app.common.HttpRequests;
import app.common.JsonParser;

import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SessionState;

/**
 * Reads an approval request from the approval server: POST {apiBaseUrl}{URL} with the message's Key
 * and ApprovalType; answers {Result, ErrorMessage, Contents, Password, ApprovalKey}.
 */
public class KeeperApprovalTask extends AsyncTask<Void, Void, ApprovalInfo> {
    public interface ApprovalCallback {
        void showResultFragment(ApprovalInfo info);
        void onDialogDismissed();
    }

    private final Context context;
    private final ApprovalCallback callback;
    private final String url;
    private final String key;
    private final String approvalType;
    private final PushType pushType;

    public KeeperApprovalTask(Context context, ApprovalCallback callback, String url, String key, String approvalType, PushType pushType) {
        this.context = context;
        this.callback = callback;
        this.url = url;
        this.key = key;
        this.approvalType = approvalType;
        this.pushType = pushType;
    }

    /** The caller shows its loading indicator here; showResultFragment hides it. */
    @Override
    protected void onPreExecute() {
        callback.onDialogDismissed();
    }

    @Override
    protected ApprovalInfo doInBackground(Void... params) {
        // Copied in so that the result alone identifies the request for a later decision.
        ApprovalInfo info = new ApprovalInfo();
        info.url = url;
        info.key = key;
        info.approvalType = approvalType;
        // Only a request can be decided; an ok or reject message is already a result.
        info.approvalEnabled = pushType != PushType.KEEPER_APPROVAL_REQUEST;
        // The form body holds the session's company and member keys plus the request's key and
        // type.
        String data = String.format("CompanyKey=%d&MemberKey=%d&Key=%s&ApprovalType=%s", SessionState.getCompanyKey(), SessionState.getMemberKey(), key, approvalType);
        JsonParser reader = new JsonParser();
        reader.parseObject(HttpRequests.postForm(context, PathConfig.apiBaseUrl, url, data));
        info.success = reader.getBoolean("Result");
        info.errorMessage = reader.getString("ErrorMessage");
        // password takes the Contents page on success and the error text otherwise.
        info.password = info.success ? reader.getString("Contents") : info.errorMessage;
        // These are read whatever Result was, so a failed read still sets the password flag and
        // ApprovalKey from the answer.
        info.hashPassword = reader.getBoolean("Password");
        info.approvalKey = reader.getInt("ApprovalKey");
        return info;
    }

    @Override
    protected void onPostExecute(ApprovalInfo info) {
        // Runs on the main thread, so the callback may touch views.
        callback.showResultFragment(info);
    }
}
