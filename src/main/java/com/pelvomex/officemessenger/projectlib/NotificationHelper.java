/*
 * Alerts the user to incoming chat messages, messages, read receipts, notices and app updates,
 * using only static state shared by every caller. Each notify or show method first filters on Do
 * Not Disturb, the settings flags and the current room or view, then rewrites the text. It then
 * either posts a system notification or plays sound and vibration and posts an in-app toast on the
 * main looper. Notifications are built by createNotificationBuilder(), which picks one of the two
 * channels made by createNotificationChannels(). Notification ids come from a key as (int) key %
 * 10000, which is the same formula cancelNotification() uses.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.base.BaseActivity;
import com.pelvomex.officemessenger.approval.MessageTextFormatter;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.constants.NotifyType;
import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.fcm.MyFirebaseNotificationSendReceiver;
import com.pelvomex.officemessenger.fcm.NotificationSendInfo;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.member.AttachmentOption;
import com.pelvomex.officemessenger.projectlib.model.notification.NotificationSettings;
import com.pelvomex.officemessenger.ui.login.LoginAct;
import com.pelvomex.officemessenger.ui.main.MainAct;

import app.common.AndroidUtils;
import app.common.JsonParser;
import app.common.LogHelper;

import java.util.List;
import java.util.Map;

/**
 * Holds process-wide notification state in static fields. initSystemServices() must run before any method that uses
 * the system services; only cancelAll() and the audio checks tolerate a null manager.
 */
public class NotificationHelper {
    /**
     * Assigned only by initSystemServices(); null until that runs, like the other two service
     * fields.
     */
    private static android.app.NotificationManager notificationManager;
    private static AudioManager audioManager;
    private static Vibrator vibrator;
    /**
     * Public and static, so any code can replace it; setSettings() swaps the whole object and the
     * next call reads the new one. Starts as a freshly constructed NotificationSettings.
     */
    public static NotificationSettings settings = new NotificationSettings();
    /**
     * Compared with roomKey in notifyChatMessage(); it is 0 until setCurrentRoomId() is called.
     */
    public static long currentRoomId;
    /**
     * Read only by notifyNotice().
     */
    public static boolean suppressed;

    /**
     * The ringtone depends only on settings.isPreview() and plays even when silent is true;
     * vibration also needs settings.isAlert(). Any exception is logged and swallowed, so a failure
     * here never stops the caller from going on to post its toast or notification. Example:
     * silent=true on API 30 with preview and alert on gives sound but no vibration.
     */
    public static void playSoundAndVibration(boolean silent) {
        try {
            if (settings.isPreview()) {
                playNotificationSound();
            }

            // Below API 23 the silent flag is ignored for vibration, so an alert-enabled device
            // still vibrates.
            if (!silent || Build.VERSION.SDK_INT < 23) {
                if (settings.isAlert()) {
                    vibrate();
                }
            }
        } catch (Exception e) {
            app.common.LogHelper.logError(e);
        }
    }

    public static void cancelAll() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public static void cancelNotification(long notificationId) {
        // Must match the id used when posting: the cast truncates to int first, then takes the
        // remainder by 10000 (123456 gives 3456). Requires initSystemServices() to have run, because
        // notificationManager is dereferenced without a check.
        notificationManager.cancel((int) notificationId % 10000);
    }

    /**
     * Does nothing below API 26. The ids "GENERAL" and "GLOBAL" must match the literal channel ids
     * chosen in createNotificationBuilder(), or notifications would target a channel that does not
     * exist.
     */
    public static void createNotificationChannels(Context context) {

        if (Build.VERSION.SDK_INT >= 26) {

            String notiChannelId = context.getString(R.string.Setting_Noti);
            String notiMuteChannelId = context.getString(R.string.Setting_Noti_Mute);
            String channelName = context.getString(R.string.Setting_General);
            String channelName2 = context.getString(R.string.Setting_Vibrate);

            // On API 26+ an existing channel's sound, vibration and importance cannot be changed
            // by the app, so the resource-named channels are deleted and fixed-id channels are
            // created in their place. Requires initSystemServices() first.
            if (notificationManager.getNotificationChannel(notiChannelId) != null) {
                notificationManager.deleteNotificationChannel(notiChannelId); //기존 noti_channel 삭제
            }
            if (notificationManager.getNotificationChannel(notiMuteChannelId) != null) {
                notificationManager.deleteNotificationChannel(notiMuteChannelId); //기존 noti_channel 삭제
            }

            // GENERAL has no vibration and no sound; createNotificationBuilder() uses it whenever
            // the vibrating channel is not allowed.
            NotificationChannel mChannel = new NotificationChannel("GENERAL", channelName, android.app.NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(true);
            // Both channels are silent; any sound comes from playNotificationSound(), which plays the ringtone
            // directly.
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);

            // GLOBAL enables vibration, and its notifications get the {0, 800} pattern from
            // createNotificationBuilder(), meaning no delay and then 800 ms of vibration.
            NotificationChannel mChannel2 = new NotificationChannel("GLOBAL", channelName2, android.app.NotificationManager.IMPORTANCE_HIGH);
            mChannel2.enableLights(true);
            mChannel2.setLightColor(Color.RED);
            mChannel2.enableVibration(true);
            mChannel2.setShowBadge(true);
            mChannel2.setSound(null, null);
            mChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel2);
        }


    }

    /**
     * Resolves every launcher activity on the device and returns the first whose package name
     * matches this app's, ignoring case. Returns null if none matches. Only updateBadgeCount()
     * uses it.
     */
    private static String getLauncherClassName() {
        String name = null;
        PackageManager pm = OMMan.getAppContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(OMMan.getAppContext().getPackageName())) {
                name = info.activityInfo.name;
                break;
            }
        }
        return name;
    }

    public static NotificationSettings getSettings() {
        return settings;
    }

    /**
     * Must run before any alert is posted, because most methods here use these services without
     * checking for null. Calling it again simply replaces the three references.
     */
    public static void initSystemServices(Context appContext) {
        notificationManager = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void setSettings(NotificationSettings value) {
        settings = value;
    }

    public static void setSuppressed(boolean value) {
        suppressed = value;
    }

    public static void setCurrentRoomId(long value) {
        currentRoomId = value;
    }

    /**
     * noti_link must be non-null because isEmpty() is called on it directly. An empty link falls
     * back to a market details URI for this app's own package; any other link is opened as given.
     */
    public static void showUpdateNotification(String noti_title, String noti_link) {
        boolean isWeb = noti_link.isEmpty() ? true : false;
        String link = isWeb ? "market://details?id=" + AndroidUtils.getAppPackageName(OMMan.getAppContext()) : noti_link;

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.addCategory(Intent.CATEGORY_DEFAULT);
        myIntent.setData(Uri.parse(link));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 100 and notification id 100 are fixed, so a newer update notification
        // replaces the one already shown.
        PendingIntent pending = PendingIntent.getActivity(OMMan.getAppContext(), 100, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        int nID = 100;

        Bitmap avatar = BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.mipmap.ic_launcher);
        // A badge number of 0 leaves the count unset, and enabled=true lets the builder choose the
        // vibrating channel if the ringer allows it.
        NotificationCompat.Builder builder = createNotificationBuilder(OMMan.getAppContext(), avatar, OMMan.getAppContext().getString(R.string.AppName), noti_title, 0, true);
        builder.setContentIntent(pending);

        notificationManager.notify(nID, builder.build());
    }

    /**
     * Returns early under Do Not Disturb, when the sound or vibration setting is off, or when the
     * room is disabled. The text is then chosen in priority order: mode 1 hides all content, then
     * room index 30, 31 or 32 gives a call or meeting text, then attachments. Example: mode 0,
     * index 5, an attachment and a SECRET room gives NotiInfo_Chat_New.
     */
    public static void notifyChatMessage(boolean silent, long roomKey, long senderKey, String senderName, String message, long messageKey, boolean containsAttachment, MessageSecurity roomType) {
        if (SessionState.isDnd()) return;
        if (!settings.isSound()) return;
        if (!settings.isVibration()) return;
        // No alert for the room set by setCurrentRoomId(), or when the current view is 1.
        if (currentRoomId == roomKey) return;
        if (MainAct.companion.getCurrentView() == 1) return;

        // The room must be known to ChatHelper, because isEnabled() is called on the result with
        // no null check.
        ChatMessage chat = ChatHelper.getRoom(roomKey);

        if (!chat.isEnabled()) return;

        String msg = message;

        // Checked before the index cases, so mode 1 overrides the call texts as well.
        if (settings.getMode() == 1) {
            msg = OMMan.getAppContext().getString(R.string.NotiInfo_Chat_New);
        } else if (chat.getIndex() == 30) {
            msg = OMMan.getAppContext().getString(R.string.video_call_chat_content2);
        } else if (chat.getIndex() == 31) {
            msg = OMMan.getAppContext().getString(R.string.office_call_chat_content2);
        } else if (chat.getIndex() == 32) {
            msg = OMMan.getAppContext().getString(R.string.message_view_remote_meeting_title);
        } else if (containsAttachment) {
            if (roomType == MessageSecurity.SECRET) {
                msg = OMMan.getAppContext().getString(R.string.NotiInfo_Chat_New);
            } else {
                msg = OMMan.getAppContext().getString(R.string.Notification_AttachFile);
            }
        }

        // On API 29+, when in the background and not silent, a system notification is posted and
        // no sound, vibration or toast is produced here. Otherwise feedback comes from playSoundAndVibration() plus an
        // in-app toast.
        if (Build.VERSION.SDK_INT >= 29 && !BaseActivity.isForeground && !silent) {
            // roomKey serves as the key, so all messages in a room share one notification id; for
            // example roomKey 20345 gives id 345, and each new message replaces the previous one.
            showNotificationWithoutActions(OMMan.getAppContext(), SessionState.getCompanyKey(), senderKey, senderName, msg, NotifyType.CHAT, roomKey);
        } else {

            playSoundAndVibration(silent);
            // On API 24 and up a silent call shows no toast; below 24 the toast appears even when
            // silent.
            if (!silent || Build.VERSION.SDK_INT < 24) {
                // The anonymous Runnable can only capture effectively final locals, and msg is
                // reassigned above, so a final copy is taken here.
                String finalMsg = msg;
                // The toast is built on the main looper, so it is safe even when this method runs
                // on another thread.
                new Handler(OMMan.getAppContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new NotificationToast(OMMan.getAppContext()).showChatToast(senderKey, senderName, finalMsg, messageKey, roomType);
                    }
                });
            }
        }
    }

    /**
     * Two filter paths exist. Under Do Not Disturb the settings, current view and attachment
     * option are skipped, and only the attachment prefix is applied. Otherwise the sound and popup
     * settings, view 2 and a disabled attachment option each end the call. The text then depends
     * on mode, push type and attachments.
     */
    public static void notifyMessage(boolean silent, long pushKey, long senderKey, long pushType, String senderName, String message, boolean containsAttachment, boolean isNeededConfirmation) {

        String msg = message;
        // With DnD on, the ringtone and vibration run regardless of the settings and
        // the silent flag. Only confirmation-needed pushes with DnDIM on get through; playNotificationSound()
        // and vibrate() still respect Do Not Disturb and the ringer mode.
        if (SessionState.isDnd()) {
            if (!SessionState.isDndIm()) return;
            if (!isNeededConfirmation) return;
            // The attachment label is prefixed to the original text rather than replacing it, the
            // same as in the non-DnD branch.
            if (containsAttachment) msg = OMMan.getAppContext().getString(R.string.Notification_AttachFile) + message;

            playNotificationSound();
            vibrate();

        } else {
            if (!settings.isSound()) return;
            if (!settings.isPopup()) return;
            // Here view 2 blocks messages, while notifyChatMessage() blocks on view 1.
            if (MainAct.companion.getCurrentView() == 2) return;

            AttachmentOption attachmentOption = ChatHelper.getAttachmentOption(pushType);
            // A null option means the push type has no attachment setting, so the push goes ahead.
            if (attachmentOption != null && !attachmentOption.isEnabled()) return;
            if (settings.getMode() == 1) {
                msg = OMMan.getAppContext().getString(R.string.NotiInfo_Message_New);
            } else if (pushType == PushType.KEEPER_APPROVAL_REQUEST.getCode() ||
                    pushType == PushType.KEEPER_APPROVAL_OK.getCode() ||
                    pushType == PushType.KEEPER_APPROVAL_REJECT.getCode()) {
                // pushType is narrowed to int for the lookup; the comparisons above promoted the
                // int codes to long.
                PushType targetType = PushType.Companion.fromCode((int)pushType);
                JsonParser parser = new JsonParser();
                // For the three approval types the incoming message must be JSON, since it is
                // parsed and replaced by the formatted approval text.
                parser.parseObject(msg);
                msg = MessageTextFormatter.formatApproval(targetType, parser);
            } else if (pushType == PushType.VIDEO_CALL_REQUEST.getCode() ||
                    pushType == PushType.OFFICE_CALL_REQUEST.getCode() ||
                    pushType == PushType.REMOTE_METTING_REQUEST.getCode()) {

                // Call and meeting requests take their text from formatCall() using the push type
                // and sender, and the incoming message is dropped.
                msg = MessageTextFormatter.formatCall(OMMan.getAppContext(), (int) pushType, senderKey);

            } else if (containsAttachment) {
                msg = OMMan.getAppContext().getString(R.string.Notification_AttachFile) + message;
            }
            // Sound and vibration are triggered here only for the non-DnD path; the DnD branch has
            // already played them.
            playSoundAndVibration(silent);
        }

        String finalmsg = msg;

        // Same routing as notifyChatMessage(), except pushKey sets the notification id. In the DnD
        // branch on API 29+ in the background, the sound already played and a notification is also
        // posted.
        if (Build.VERSION.SDK_INT >= 29 && !BaseActivity.isForeground && !silent) {
            showNotificationWithoutActions(OMMan.getAppContext(), SessionState.getCompanyKey(), senderKey, senderName, finalmsg, NotifyType.MESSAGE, pushKey);
        } else {

            if (!silent || Build.VERSION.SDK_INT < 24) {
                new Handler(OMMan.getAppContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new NotificationToast(OMMan.getAppContext()).showMessageToast(senderKey, senderName, finalmsg);
                    }
                });
            }

        }

    }

    /**
     * Needs the banner setting and is never silent: it always plays feedback with silent=false and
     * always shows a toast, whatever the API level.
     */
    public static void showReadNotification(long senderKey, String senderName) {
        if (SessionState.isDnd()) return;
        if (!settings.isSound()) return;
        if (!settings.isBanner()) return;

        String message = OMMan.getAppContext().getString(R.string.NotiInfo_Message_Read);

        playSoundAndVibration(false);
        new Handler(OMMan.getAppContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new NotificationToast(OMMan.getAppContext()).showMessageToast(senderKey, senderName, message);
            }
        });
    }

    /**
     * Besides sound, this needs the LED setting, which the other notify methods do not check.
     */
    public static void notifyNotice(boolean silent, String message) {
        if (SessionState.isDnd()) return;
        if (!settings.isSound()) return;
        if (!settings.isLed()) return;
        // setSuppressed() can suppress notices entirely.
        if (suppressed) return;

        playSoundAndVibration(silent);
        if (!silent || Build.VERSION.SDK_INT < 24) {
            new Handler(OMMan.getAppContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new NotificationToast(OMMan.getAppContext()).showNoticeToast(message);
                }
            });
        }
    }

    /**
     * A tap opens LoginAct in a cleared new task with the notify type name and key as extras. The
     * n argument becomes the notification's number, and data supplies the flags for the optional
     * actions.
     */
    public static void showPushNotification(Context context, Map<String, String> data,  long userKey, long senderKey, String senderName, String message, int n, NotifyType type, long key) {

        Intent intent = new Intent(OMMan.getAppContext(), LoginAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(ExtraKey.FCM_NOTIFICATION.name(), type.name());
        intent.putExtra(ExtraKey.KEY.name(), key);
        // The cast binds tighter than %, so the long is truncated to int before the remainder. For
        // example key 4294967297 becomes 1 and gives id 1, and key -12345 gives -2345. Using the
        // id as the request code keeps PendingIntents for different ids apart.
        int notifySeq = (int)key % 10000;

        PendingIntent pendingIntent = PendingIntent.getActivity(OMMan.getAppContext(), notifySeq, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        int nID = notifySeq;
        // The chat's enabled flag decides whether createNotificationBuilder() may pick the vibrating channel. Non-chat
        // types, key ≤ 0 or an unknown chat keep it true.
        boolean enabled = true;
        if (type == NotifyType.CHAT) {
            if (key > 0) {
                ChatMessage chat = ChatHelper.getRoom(key);
                if (chat != null) enabled = chat.isEnabled();
            }
        }

        Bitmap avatar = ProjectUtil.getAvatarBitmap(userKey, senderKey);
        NotificationCompat.Builder builder = createNotificationBuilder(context, avatar, senderName, message, n, enabled);

        // Passing the builder to the BigTextStyle constructor attaches the style to it, so build()
        // uses the expanded text without a separate setStyle() call.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
        bigStyle.bigText(message);
        bigStyle.setBigContentTitle(senderName);
        builder.setContentIntent(pendingIntent);
        // Read and reply actions are added only here; showNotificationWithoutActions() posts the same notification without
        // them.
        addNotificationActions(context, builder, data, userKey, nID);
        notificationManager.notify(nID, builder.build());

        LogHelper.logDebug("add notification "+ message + "!!!" + type +"$$$$"+nID);
    }

    /**
     * Same intent, id and channel choice as showPushNotification(), but with no actions and no
     * number. Chat and message alerts in notifyChatMessage() and notifyMessage() use this path.
     */
    public static void showNotificationWithoutActions(Context context, long userKey, long senderKey, String senderName, String message,  NotifyType type, long key) {

        Intent intent = new Intent(OMMan.getAppContext(), LoginAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(ExtraKey.FCM_NOTIFICATION.name(), type.name());
        intent.putExtra(ExtraKey.KEY.name(), key);
        int notifySeq = (int)key % 10000;

        PendingIntent pendingIntent = PendingIntent.getActivity(OMMan.getAppContext(), notifySeq, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        int nID = notifySeq;
        boolean enabled = true;
        if (type == NotifyType.CHAT) {
            if (key > 0) {
                ChatMessage chat = ChatHelper.getRoom(key);
                if (chat != null) enabled = chat.isEnabled();
            }
        }

        Bitmap avatar = ProjectUtil.getAvatarBitmap(userKey, senderKey);
        // A badge of -1 fails the badgeNumber > 0 test in the builder, so no number is shown.
        NotificationCompat.Builder builder = createNotificationBuilder(context, avatar, senderName, message, -1, enabled);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
        bigStyle.bigText(message);
        bigStyle.setBigContentTitle(senderName);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(nID, builder.build());
    }

    /**
     * Sends a badge-count broadcast naming this package and its launcher activity; the class name
     * extra is null if getLauncherClassName() finds none.
     */
    public static void updateBadgeCount(int badgeCount) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", OMMan.getAppContext().getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName());   //런처 액티비티 클래스
        intent.putExtra("badge_count", badgeCount);
        OMMan.getAppContext().sendBroadcast(intent);
    }

    /**
     * Adds nothing below API 23 or when PushType is missing or empty. PushType must parse as an
     * int, since that parse is outside the try block. Each flag is true only for the string "true"
     * in any case; a missing or other value leaves it false.
     */
    private static void addNotificationActions(Context context, NotificationCompat.Builder builder, Map<String, String> map, long userKey, int nID){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            long memberKey = SettingsStore.getMemberKey();
            String sPushType = map.get("PushType");
            if(!Strings.isNullOrEmpty(sPushType)) {
                int pushType = Integer.parseInt(sPushType);
                NotifyType type = NotifyType.Companion.fromCode(pushType);
                boolean notiRead = false;
                boolean notiReply = false;
                boolean notiReplyAll = false;

                try {
                    String sNotiRead = map.get("NotiRead");
                    if (!Strings.isNullOrEmpty(sNotiRead)) notiRead = Boolean.parseBoolean(sNotiRead);
                    String sNotiReply = map.get("NotiReply");
                    if (!Strings.isNullOrEmpty(sNotiReply)) notiReply = Boolean.parseBoolean(sNotiReply);
                    String sNotiReplyAll = map.get("NotiReplyAll");
                    if (!Strings.isNullOrEmpty(sNotiReplyAll)) notiReplyAll = Boolean.parseBoolean(sNotiReplyAll);
                } catch (Exception e) {
                    app.common.LogHelper.logError(e);
                }

                // Chat actions appear only in NORMAL rooms; a missing RoomType is allowed. A
                // missing RoomKey or ChatKey becomes 0.
                if (type == NotifyType.CHAT) {
                    String roomType = map.get("RoomType");
                    if (!Strings.isNullOrEmpty(roomType)) {
                        MessageSecurity security = MessageSecurity.Companion.fromCode(Integer.parseInt(roomType));
                        if (security != MessageSecurity.NORMAL) return;
                    }

                    String sRoomKey = map.get("RoomKey");
                    long roomKey = !Strings.isNullOrEmpty(sRoomKey) ? Long.parseLong(sRoomKey) : 0;

                    String sChatKey = map.get("ChatKey");
                    long chatKey = !Strings.isNullOrEmpty(sChatKey) ? Long.parseLong(sChatKey) : 0;

                    if (notiRead) {
                        Intent chatProcessIntent = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                        NotificationSendInfo info = new NotificationSendInfo(userKey, memberKey, roomKey, chatKey);
                        chatProcessIntent.setAction("com.pelvomex.officemessenger.ACTION_CHAT_READ");
                        chatProcessIntent.putExtra("NotiSend", info);
                        chatProcessIntent.putExtra("nID", nID);
                        // The request code is chatKey % 1000, e.g. 12345 gives 345. The read and
                        // reply intents share this code but have different actions, so they still
                        // resolve to separate PendingIntents.
                        PendingIntent chatReadIntent = PendingIntent.getBroadcast(context, (int) (chatKey % 1000), chatProcessIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        builder.addAction(new NotificationCompat.Action.Builder(-1, context.getString(R.string.Chat_Chat_Read), chatReadIntent).build());
                    }

                    // Inline reply needs API 24. Its PendingIntent is mutable because the system
                    // must write the typed text into the intent on its way to the receiver.
                    if (notiReply && Build.VERSION.SDK_INT >= 24) {
                        // Chat Answer
                        Intent chatReplyIntent = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                        // The RemoteInput result key is the same string as the intent action set
                        // just below.
                        RemoteInput remoteInput = new RemoteInput.Builder("com.pelvomex.officemessenger.ACTION_CHAT").setLabel(context.getString(R.string.NotiInfo_Type_Message)).build();
                        NotificationSendInfo info = new NotificationSendInfo(userKey, memberKey, roomKey, true);
                        chatReplyIntent.setAction("com.pelvomex.officemessenger.ACTION_CHAT");
                        chatReplyIntent.putExtra("NotiSend", info);
                        chatReplyIntent.putExtra("nID", nID);
                        PendingIntent chatReplyPendingIntent = PendingIntent.getBroadcast(context, (int) (chatKey % 1000), chatReplyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
                        builder.addAction(new NotificationCompat.Action.Builder(-1, context.getString(R.string.Message_Receive_Menu_Answer), chatReplyPendingIntent).addRemoteInput(remoteInput).build());
                    }
                } else if (type == NotifyType.MESSAGE) {
                    String sMessageKey = map.get("MessageKey");
                    String sContainsAttachment = map.get("MessageType");
                    if (!Strings.isNullOrEmpty(sMessageKey)) {
                        long messageKey = Long.parseLong(sMessageKey);
                        if (!Strings.isNullOrEmpty(sContainsAttachment)) {
                            int containsAttachment = Integer.parseInt(sContainsAttachment);
                            if (containsAttachment > 0) {
                                return;
                            }

                            if (notiRead) {
                                Intent messageProcessIntent = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                                messageProcessIntent.setAction("com.pelvomex.officemessenger.ACTION_MESSAGE_READ");
                                messageProcessIntent.putExtra("nID", nID);
                                messageProcessIntent.putExtra("NotiSend", new NotificationSendInfo(userKey, memberKey, messageKey, false));
                                // The request code is messageKey % 1000, shared with the reply
                                // intent, which has a different action.
                                PendingIntent messageReadPendingIntent = PendingIntent.getBroadcast(context, (int) (messageKey % 1000), messageProcessIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                                builder.addAction(new NotificationCompat.Action.Builder(-1, context.getString(R.string.Chat_Chat_Read), messageReadPendingIntent).build());
                            }

                            if (notiReply && Build.VERSION.SDK_INT >= 24) {
                                Intent messageProcessIntent = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                                messageProcessIntent.setAction("com.pelvomex.officemessenger.ACTION_MESSAGE");
                                messageProcessIntent.putExtra("nID", nID);

                                RemoteInput remoteInput = new RemoteInput.Builder("com.pelvomex.officemessenger.ACTION_MESSAGE").setLabel(context.getString(R.string.Message_Receive_Menu_Answer)).build();

                                // Reply and reply-all use the same action and receiver; they
                                // differ only in this tag and in the request code.
                                messageProcessIntent.putExtra("NotiSend", new NotificationSendInfo(userKey, memberKey, messageKey, "Reply"));
                                PendingIntent messageAddAction = PendingIntent.getBroadcast(
                                        context
                                        , (int) (messageKey % 1000)
                                        , messageProcessIntent
                                        , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

                                NotificationCompat.Action.Builder messageActionBuilder = null;
                                messageActionBuilder = new NotificationCompat.Action.Builder(-1, context.getString(R.string.Message_Receive_Menu_Answer), messageAddAction).addRemoteInput(remoteInput);
                                builder.addAction(messageActionBuilder.build());
                            }

                            if (notiReplyAll && Build.VERSION.SDK_INT >= 24) {
                                Intent messageReplyAllViewIntent = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                                messageReplyAllViewIntent.setAction("com.pelvomex.officemessenger.ACTION_MESSAGE");
                                NotificationSendInfo info = new NotificationSendInfo(userKey, memberKey, messageKey, "ReplyAll");
                                messageReplyAllViewIntent.putExtra("nID", nID);
                                messageReplyAllViewIntent.putExtra("NotiSend", info);
                                RemoteInput messageReplyAllRemoteInput = new RemoteInput.Builder("com.pelvomex.officemessenger.ACTION_MESSAGE").setLabel(context.getString(R.string.Message_Receive_Menu_AllAnswer)).build();
                                // Adding 100 keeps reply-all apart from reply, since both intents
                                // have equal actions and extras do not count. Otherwise the
                                // existing reply PendingIntent, with its "Reply" extras, would be
                                // returned. Example: messageKey 5042 gives reply code 42 and
                                // reply-all code 142.
                                PendingIntent messageReplyAllPendingIntent = PendingIntent.getBroadcast(context, (int) (messageKey % 1000) + 100, messageReplyAllViewIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
                                builder.addAction(new NotificationCompat.Action.Builder(-1, context.getString(R.string.Message_Receive_Menu_AllAnswer), messageReplyAllPendingIntent).addRemoteInput(messageReplyAllRemoteInput).build());

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks GLOBAL with the {0, 800} pattern only on API 23+, when enabled is true,
     * settings.isRingerAudible() holds and the ringer is normal or vibrate. Every other case uses
     * the silent GENERAL channel with no vibration. audioManager must be initialised whenever the
     * first test passes.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, Bitmap icon, String title, String message, int badgeNumber, boolean enabled) {
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && enabled && settings.isRingerAudible(OMMan.getAppContext())) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                mBuilder = new NotificationCompat.Builder(context, "GLOBAL");
                mBuilder.setVibrate(new long[]{0, 800});
            } else {
                // ringer mode silent
                mBuilder = new NotificationCompat.Builder(context, "GENERAL");
                mBuilder.setVibrate(null);
            }
        } else {
            mBuilder = new NotificationCompat.Builder(context, "GENERAL");
            mBuilder.setVibrate(null);
        }

        mBuilder.setDefaults(4);        //light only
        // Priority applies below API 26; on newer versions the channel's IMPORTANCE_HIGH governs.
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setSound(null);


        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(message);
        // Auto-cancel removes the notification when the user taps it, after its content intent
        // fires.
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.notification_small);
        mBuilder.setSound(null);
        if (icon != null) mBuilder.setLargeIcon(icon);
        // Only positive counts are set: showPushNotification() passes its n,
        // showUpdateNotification() passes 0, and showNotificationWithoutActions() passes -1.
        if (badgeNumber > 0) mBuilder.setNumber(badgeNumber);
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // Building a notification also wakes the screen if it is off, so every caller of createNotificationBuilder() has
        // this side effect.
        if (!AndroidUtils.isScreenOn()) {
            AndroidUtils.wakeUpScreen();
        }

        return mBuilder;
    }

    /**
     * Plays nothing when Do Not Disturb blocks all interruptions on API 23+, when audioManager is
     * null, or when the ringer is in vibrate or silent mode. Otherwise it plays the user's default
     * notification sound once.
     */
    private static void playNotificationSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
                return;
            }
        }
        if (audioManager == null) {
            return;
        }
        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            Uri notification = RingtoneManager.getActualDefaultRingtoneUri(OMMan.getAppContext(), RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(OMMan.getAppContext(), notification);
            // On API 21+ the ringtone is tagged as notification sonification, so it follows
            // notification volume; older versions play it on the alarm stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                r.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            } else {
                r.setStreamType(AudioManager.STREAM_ALARM);
            }
            r.play();
        }
    }

    /**
     * A single 800 ms pulse. It returns early when Do Not Disturb blocks everything on API 23+,
     * when audioManager is null or when the ringer is silent, and vibrates only in normal or
     * vibrate mode.
     */
    private static void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
                return;
            }
        }
        if (audioManager == null ) {
            return;
        } else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ) {
            return;
        } else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
            vibrator.vibrate(800);
        }
    }
}
