package com.pelvomex.officemessenger.approval;

import java.io.Serializable;

/**
 * One approval ("keeper") request as the approval server reports it, and the result of a decision.
 * Passed to ApprovalMessageFragment through its arguments, hence Serializable.
 */
public class ApprovalInfo implements Serializable {
    public boolean success;
    public String errorMessage = "";
    /** The request page (HTML) shown in the message view. */
    public String password = "";
    /** The request needs the approver's password. */
    public boolean hashPassword;
    /** 1 when the request may no longer be decided. */
    public int approvalKey;
    /** A decision has been sent (or the message is already a result), so the buttons stay hidden. */
    public boolean approvalEnabled;
    /** The request's address, key and type, from the message contents (URL, Key, ApprovalType). */
    public String url;
    public String key;
    public String approvalType;
}
