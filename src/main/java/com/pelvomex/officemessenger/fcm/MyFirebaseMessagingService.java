/*
 * Turns an incoming FCM data message into a local notification and a badge update.
 * onMessageReceived reads string fields from the data map and drops pushes whose CompanyKey or
 * MemberKey differs from the current SessionState. It then branches on the NotifyType mapped from
 * PushType. CHAT, MESSAGE and NOTICE each post their own notification, choose the item key, and
 * then fall through to showPushNotification and a badge update. BADGE only updates the badge and
 * cancels a notification, and any other type returns. Exceptions are logged and swallowed, and the
 * base class is called only when no early return happened.
 */
package com.pelvomex.officemessenger.fcm;

import app.common.AndroidUtils;
import app.common.JsonParser;
import app.common.LogHelper;

import com.google.common.base.Strings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.approval.MessageTextFormatter;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.constants.NotifyType;
import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Get map attributes
        Map mapBody = message.getData();

        try
        {
            LogHelper.logDebug("MyFirebaseMessagingService" + mapBody.toString());

            // A missing or empty key defaults to 0 and is still compared with the session below.
            long lCompanyKey = 0;
            if (!Strings.isNullOrEmpty((String)mapBody.get("CompanyKey"))) {
                lCompanyKey = Long.parseLong((String)mapBody.get("CompanyKey"));
            }
            long lMemberKey = 0;
            if (!Strings.isNullOrEmpty((String)mapBody.get("MemberKey"))) {
                lMemberKey = Long.parseLong((String)mapBody.get("MemberKey"));
            }

            // CompanyKey is checked against SessionState.getCompanyKey() and MemberKey against
            // getMemberKey(). Pushes for any other session are ignored.
            if ((SessionState.getCompanyKey() != lCompanyKey) ||
                    (SessionState.getMemberKey() != lMemberKey)) {
                //함수 종료
                return;
            }


            String strTitle = (String)mapBody.get("Title");
            String strBody = (String)mapBody.get("Body");
            // Badge is parsed without an emptiness check, so a push without it ends in the catch
            // block and shows nothing.
            int nBadge = Integer.parseInt((String)mapBody.get("Badge"));
            long lSendMemberKey = 0;
            if (!Strings.isNullOrEmpty((String)mapBody.get("SendMemberKey"))) {
                lSendMemberKey = Long.parseLong((String)mapBody.get("SendMemberKey"));
            }

            // Without a PushType the type stays NONE and the final else returns without notifying.
            NotifyType notifyType = NotifyType.NONE;
            String sPushType = (String)mapBody.get("PushType");
            if (!Strings.isNullOrEmpty(sPushType)){
                int iPushType = Integer.parseInt(sPushType);
                notifyType = NotifyType.Companion.fromCode(iPushType);
            }

            // Key of the room, message or notice this push refers to
            long lItemKey = 0;
            AndroidUtils.isScreenOn();
            if (notifyType == NotifyType.CHAT) {
                // A missing RoomKey is reported through sendLogAsync, and processing continues
                // with room key 0.
                long lRoomKey = 0;
                if(!Strings.isNullOrEmpty((String)mapBody.get("RoomKey"))){
                    lRoomKey = Long.parseLong((String)mapBody.get("RoomKey"));
                } else {
                    ProjectUtil.sendLogAsync(String.format("Push RoomKey is Null (mapBody.toString() = %s)", mapBody.toString()));
                }
                lItemKey = lRoomKey;

                long lEmoticonKey = 0;
                if (!Strings.isNullOrEmpty((String)mapBody.get("EmoticonKey"))) {
                    lEmoticonKey = Long.parseLong((String)mapBody.get("EmoticonKey"));
                }

                boolean isAttachFile = false;
                if (!Strings.isNullOrEmpty((String)mapBody.get("AttachFile"))) {
                    isAttachFile = Boolean.parseBoolean((String)mapBody.get("AttachFile"));
                }

                // Without RoomType the room counts as NORMAL. For a SECRET room the body is
                // replaced with generic new-chat text before notifyChatMessage, so the message
                // content never reaches the notification.
                MessageSecurity roomType = MessageSecurity.NORMAL;
                String sRoomType = (String)mapBody.get("RoomType");
                if (!Strings.isNullOrEmpty(sRoomType)) {
                    int iRoomType = Integer.parseInt(sRoomType);
                    roomType = MessageSecurity.Companion.fromCode(iRoomType);
                }

                // 채팅 메시지
                if (roomType == MessageSecurity.SECRET) {
                    // 비밀대화방 메시지는 내용을 알수 없게 처리해준다.
                    strBody = getString(R.string.NotiInfo_Chat_New);
                }
                NotificationHelper.notifyChatMessage(true, lRoomKey, lSendMemberKey, strTitle, strBody, lEmoticonKey, isAttachFile,roomType);

                // These rewrites happen after notifyChatMessage and only affect
                // showPushNotification. An emoticon adds a label before the body, and an
                // attachment replaces the body with the attachment label. A SECRET room then
                // forces the generic text, overriding both.
                if (lEmoticonKey > 0) {
                    strBody = getString(R.string.Notification_Emoticon) + strBody;
                } else if (isAttachFile) {
                    //파일전송
                    strBody = getString(R.string.Notification_AttachFile);
                }
                if (roomType == MessageSecurity.SECRET) {
                    strBody = getString(R.string.NotiInfo_Chat_New);

                }

            } else if (notifyType == NotifyType.MESSAGE) {
                // The kind comes from MessageType rather than PushType, and it stays EMPTY when
                // MessageType is absent.
                PushType pushTypeKind = PushType.EMPTY;

                long lMessageKey = 0;
                String sMessageKey = (String)mapBody.get("MessageKey");
                String sMessageType = (String)mapBody.get("MessageType");

                if (!Strings.isNullOrEmpty(sMessageKey)){
                    lMessageKey = Long.parseLong(sMessageKey);
                } else {
                    // A missing MessageKey is reported through sendLogAsync, and the message is
                    // still notified with key 0.
                    ProjectUtil.sendLogAsync(String.format("Push MessageKey is Null (mapBody.toString() = %s)", mapBody.toString()));
                }
                lItemKey = lMessageKey;

                if (!Strings.isNullOrEmpty(sMessageType)){
                    int iPushTypeKind = Integer.parseInt(sMessageType);
                    pushTypeKind = PushType.Companion.fromCode(iPushTypeKind);
                }

                boolean isAttachFile = false;
                if(!Strings.isNullOrEmpty((String)mapBody.get("AttachFile"))) {
                    isAttachFile = Boolean.parseBoolean((String)mapBody.get("AttachFile"));
                }

                // For approval pushes, Body holds JSON that is parsed and formatted into readable
                // text. For call and meeting requests, the text is built from the type code and
                // the sender key instead of Body.
                if(pushTypeKind == PushType.KEEPER_APPROVAL_REQUEST ||
                        pushTypeKind == PushType.KEEPER_APPROVAL_OK||
                        pushTypeKind == PushType.KEEPER_APPROVAL_REJECT){
                    JsonParser json = new JsonParser();

                    json.parseObject(strBody);
                    strBody = MessageTextFormatter.formatApproval(pushTypeKind,json);
                } else if(pushTypeKind == PushType.VIDEO_CALL_REQUEST ||
                        pushTypeKind == PushType.OFFICE_CALL_REQUEST ||
                        pushTypeKind == PushType.REMOTE_METTING_REQUEST) {
                    strBody = MessageTextFormatter.formatCall(getBaseContext(),pushTypeKind.getCode(),lSendMemberKey);
                }

                // notifyMessage receives the formatted body without the attachment prefix, which
                // is added afterwards for showPushNotification only.
                NotificationHelper.notifyMessage(true, lMessageKey, lSendMemberKey, pushTypeKind.getCode(), strTitle, strBody, isAttachFile, false);

                if (isAttachFile) {
                    //파일전송
                    strBody = getString(R.string.Notification_AttachFile) + strBody;
                }
            } else if (notifyType == NotifyType.NOTICE) {
                // NoticeKey only becomes the item key, and notifyNotice receives just the title.
                long lNoticeKey = 0;
                if(!Strings.isNullOrEmpty((String)mapBody.get("NoticeKey"))) {
                    lNoticeKey = Long.parseLong((String)mapBody.get("NoticeKey"));
                }
                lItemKey = lNoticeKey;

                // 공지사항
                NotificationHelper.notifyNotice(true, strTitle);
            } else if(notifyType == NotifyType.BADGE) {
                // A BADGE push returns before showPushNotification. Key selects the notification
                // to cancel and is 0 when absent.
                long lKey = 0;
                String sPushInfo = (String)mapBody.get("PushInfo");
                String sKey = (String)mapBody.get("Key");
                if(!Strings.isNullOrEmpty(sKey)){
                    lKey = Long.parseLong(sKey);
                }
                // 스마트폰 배지 & 알림창 처리
                NotificationHelper.updateBadgeCount(nBadge);
                NotificationHelper.cancelNotification(lKey);
                return;
            } else {
                return;
            }

            // lItemKey holds the room, message or notice key, depending on the branch taken above.
            NotificationHelper.showPushNotification(getApplicationContext(), mapBody, lCompanyKey, lSendMemberKey, strTitle, strBody, nBadge, notifyType, lItemKey);
            // 장치 배지(뱃지)에 표시
            NotificationHelper.updateBadgeCount(nBadge);
        } catch(Exception ex) {
            // Parse errors such as NumberFormatException, and failures inside the helpers, are
            // only logged, so that push is dropped.
            LogHelper.logError(ex);
        }

        // This is reached only when no branch returned early.
        super.onMessageReceived(message);
    }
}
