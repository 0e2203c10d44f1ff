/*
 * Carries the keys a notification action needs to contact the server, serialized into an intent
 * extra. type is set only by the constructors, to either Chat or Message, and it decides which
 * other fields the tasks read. Fields a constructor does not set keep 0 or null.
 */
package com.pelvomex.officemessenger.fcm;

import java.io.Serializable;

/**
 * 인라인 답장하기 Extra 전용 Serializable 객체
 */
public class NotificationSendInfo implements Serializable {
    private final long companyKey;
    private final long memberKey;
    private final String type;
    private long key;
    private long responseMessageKey;
    private String responseType;
    private long chatKey;

    public long getChatKey(){return  chatKey;}
    public long getCompanyKey(){return  companyKey;}
    public long getMemberKey(){return memberKey;}
    public long getResponseMessageKey(){return responseMessageKey;}
    public String getResponseType(){return responseType;}
    public long getKey(){return key;}
    public String getType(){return type;}

    /**
     * Builds a Message reply target with a response message key and response type. key and chatKey
     * stay 0.
     */
    public NotificationSendInfo(long lCompanyKey, long lMemberKey, long lResponseMeessageKey, String ResponseType) {
        this.companyKey = lCompanyKey; this.memberKey= lMemberKey;
        this.responseMessageKey = lResponseMeessageKey;this.responseType = ResponseType;
        this.type = "Message";
    }

    /**
     * Builds a Chat target that holds both a room key and a chat key.
     */
    public NotificationSendInfo(long lCompanyKey, long lMemberKey, long lRoomKey, long lChatKey) {
        this.companyKey = lCompanyKey; this.memberKey= lMemberKey;
        this.key = lRoomKey;this.chatKey = lChatKey;
        this.type = "Chat";
    }

    /**
     * Sets only the key. chatKey and the response fields stay unset, so a Chat built this way
     * sends ChatKey 0 when marked read.
     */
    public NotificationSendInfo(long lCompanyKey, long lMemberKey, long lkey, boolean isChat) {
        this.companyKey = lCompanyKey; this.memberKey= lMemberKey;
        this.key = lkey;
        this.type = isChat ? "Chat" : "Message";
    }
}
