package com.pelvomex.officemessenger.approval;

import android.content.Context;

import app.common.JsonParser;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.ProjectCache;

/**
 * Readable one-line texts for approval and call messages, whose contents are not plain text
 * (notifications, pushes and the message list).
 */
public class MessageTextFormatter {
    /** Approval contents are JSON {URL, Key, ApprovalType}: the text names the kind and the type. */
    public static String formatApproval(PushType type, JsonParser json) {
        int res = type == PushType.KEEPER_APPROVAL_OK ? R.string.approval_ok_text
                : type == PushType.KEEPER_APPROVAL_REJECT ? R.string.approval_reject_text : R.string.approval_request_text;
        return OMMan.getAppContext().getString(res, json.getString("ApprovalType"));
    }

    /** A call request (5 video, 6 office, 7 remote meeting): "sender: kind of request". */
    public static String formatCall(Context context, int code, long senderKey) {
        int res = code == PushType.OFFICE_CALL_REQUEST.getCode() ? R.string.office_call_request_history
                : code == PushType.REMOTE_METTING_REQUEST.getCode() ? R.string.remote_meeting_request_history : R.string.video_call_request_history;
        return ProjectCache.getMember(senderKey).getDisplayLabel() + ": " + context.getString(res);
    }
}
