/*
 * Downloads member profile images, thumbnails or full size, over a TcpClient connection by
 * reacting to server messages in onMessage. start must be called before the task runs, since it
 * sets the key list, save directory and state; otherwise run returns with state NONE. A server
 * 1000 starts a key exchange and a 1002 triggers a UUID request. A 1003 sets up the heartbeat and
 * asks for the current key's file (3010), then 3011 chunks are written to outputStream until 3012
 * closes the file and either ends the session or moves index on and sends the UUID request again.
 * index, isLast, memberKey and outputStream carry progress across these callbacks.
 */
package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.RoomRefreshEvent;

import app.common.AndroidUtils;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.common.LogHelper;
import app.net.TcpClient;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

class ProfileImageDownloader implements Runnable, TcpClient.ConnectionListener {

    private enum DownloadState {
        NONE,
        DOWNLOAD_FILE,
        DOWNLOAD_MEMBER_PROFILE_THUMBNAIL,
        DOWNLOAD_MEMBER_PROFILE
    }

    private final CryptoHelper crypto = new CryptoHelper();

    private TcpClient client = null;
    private String host = null;
    private int port = 0;
    private boolean expireNotify = false;
    /**
     * Position in memberKeys of the member being downloaded; isLast is recomputed from it whenever
     * it moves.
     */
    private int index = 0;
    private DownloadState state = DownloadState.NONE;
    private InputStream inputStream = null;
    private FileOutputStream outputStream = null;
    private ArrayList<Long> memberKeys = new ArrayList<>();
    private String saveDirectory = PathConfig.getMemberProfileThumbDir();
    private long memberKey = 0;
    /**
     * True when index points at the final key; an error or a 3012 on the last key ends the session
     * instead of moving on.
     */
    private boolean isLast = false;
    private boolean thumbnail = true;
    private boolean showProgress = false;
    /**
     * Created once on the first 1003 and cancelled in onClosed.
     */
    private ScheduledFuture<?> heartbeatTask = null;

    /**
     * Hides the progress indicator only if start turned it on, then stops the heartbeat without
     * interrupting a running send, closes any open stream and disconnects.
     */
    @Override
    public void onClosed() {
        if (showProgress) {
            SessionState.setVisible(false);
        }

        LogHelper.logDebug("ProfileImageSocketClose");
        if (heartbeatTask != null) {
            heartbeatTask.cancel(false);
            heartbeatTask = null;
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void onError(String cause) {
        LogHelper.logDebug("SocketException:" + cause);
    }

    @Override
    public void onMessage(ChannelHandlerContext ctx, ByteBuf buf) {
        // The whole frame is copied out and decrypted with the session key; protocol and status
        // sit at offsets 0 and 4, as in the packet classes' headers.
        byte[] bytes = new byte[buf.capacity()];
        buf.readBytes(bytes);

        ByteBuf msg = crypto.decryptWithSession(bytes);
        int protocol = msg.getInt(0);
        int status = msg.getInt(4);

        LogHelper.logWarning("ProfileImageSocket SocketRead: " + protocol + " Data: " + status + " MemberKey: " + memberKey);

        // 1000 and 1002 are checked before status, so they are handled whatever their status; any
        // other protocol with a nonzero status takes one of the two error branches.
        if (protocol == 1000) {
            int keySize = msg.getInt(16);
            // keySize is read at 16 and the key starts at 20, so it must fit in the rest of the
            // frame: a 100-byte frame allows at most 80 key bytes, and anything else drops the
            // connection.
            if (keySize < 0 || keySize > msg.capacity() - 20) {
                client.disconnect();
                return;
            }
            byte keyBytes[] = new byte[keySize];
            msg.getBytes(20, keyBytes);
            keyBytes = crypto.exchangeSessionKey(keyBytes);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(1001, 0, 0, 0);
            packet.appendBody(keyBytes);
            // This reply is encrypted with the default key, while every later request in this
            // class uses the session key from exchangeSessionKey.
            client.send(crypto.encryptWithDefaultKey(packet.getData()));
        } else if (protocol == 1002) {
            sendUuidRequest();
        } else if (status != 0 && this.isLast) {
            client.disconnect();
            // The toast needs all three conditions: the DOWNLOAD_FILE state, status 512 and
            // expireNotify.
            if (this.state == DownloadState.DOWNLOAD_FILE && status == 512 && this.expireNotify) {
                AndroidUtils.showToast(OMMan.getAppContext().getString(R.string.Notification_File_Download_Content_Expire));
            }
            return;
        } else if(status != 0 && !this.isLast) {
            LogHelper.logDebug("SOCKET ----- 멤버키 " + this.memberKey + " 가 오류!! skip");
            // A failed member's partial file is closed and deleted, then index moves on and a new
            // UUID request restarts the exchange for the next key, so one bad key does not end the
            // batch.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
                new File(this.saveDirectory, this.memberKey + ".jpg").delete();
            }
            this.index++;
            this.isLast = memberKeys.size()-1 == index ? true : false;
            sendUuidRequest();
            return;
        } else {
            if (protocol == 1003) {
                String jsonString = readPayload(msg);
                JsonParser parser = new JsonParser();
                if (!parser.parseObject(jsonString)) return;
                LogHelper.logDebug(parser.toString());
                int heartbeat = parser.getInt("Heartbeat");
                SessionState.stubLevel(heartbeat);

                // reply to the heartbeat at 80% of the server's interval
                double d = heartbeat;
                d *= 0.8;
                // A Heartbeat of 30 gives 24.0, truncated to 24 seconds for both the first delay
                // and the gap; the null check keeps any later 1003 from scheduling a second task.
                if (heartbeatTask == null) {
                    heartbeatTask = ctx.executor().scheduleWithFixedDelay(new ResponseWriter(ctx, crypto, 9000),
                            (int)d, (int)d, TimeUnit.SECONDS);
                }
            }

            // Only the two profile states forward to handleDownloadResponse, so in any other state
            // a 1003 only sets up the heartbeat.
            if (this.state == DownloadState.DOWNLOAD_MEMBER_PROFILE_THUMBNAIL ||
                this.state == DownloadState.DOWNLOAD_MEMBER_PROFILE) {
                handleDownloadResponse(msg, protocol);
            }
        }
    }

    /**
     * Answers each reply with the next request: 1003 asks for the current key's file, 3010 opens
     * the target file and asks for data, each 3011 writes one chunk and asks for more, and 3012
     * finishes the file.
     */
    private void handleDownloadResponse(ByteBuf msg, int protocol) {
        LogHelper.logDebug("DownloadMemberProfileThumbnail" + this.memberKey + "/ nProtocol : " + protocol);

        // memberKey is reloaded from the list on each call so requests follow index; a 3010 reply
        // then replaces it with the server's MemberKey, which names the saved file.
        this.memberKey = memberKeys.get(index);

        if (protocol == 1003) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("MemberKey", this.memberKey);
            writer.putInt("isThumbnail", this.thumbnail ? 1 : 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(3010, 0, 0, 0);
            packet.appendBody(writer.toJsonString().getBytes());

            ByteBuf req = crypto.encryptWithSession(packet.getData());
            client.send(req);
        } else if (protocol == 3010) {
            String jsonString = readPayload(msg);

            JsonParser parser = new JsonParser();
            if (!parser.parseObject(jsonString)) return;
            LogHelper.logDebug(parser.toString());
            this.memberKey = parser.getLong("MemberKey");

            parser.getLong("FileSize");
            parser.getString("FileName");

            try {
                // The file is named after memberKey with a .jpg suffix in saveDirectory; an
                // existing file is written from the start because FileOutputStream truncates it.
                File file = new File(this.saveDirectory, this.memberKey + ".jpg");
                if (!file.exists()) {
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                client.disconnect();
                return;
            }

            LongPacket packet = new LongPacket();
            // The data request carries the member key at offset 16 and a zero file size, so it is
            // the bare 32-byte LongPacket header.
            packet.setHeader(3011, 0, 0, 0, this.memberKey, 0);

            ByteBuf req = crypto.encryptWithSession(packet.getData());
            client.send(req);
        } else if (protocol == 3011) {
            msg.getLong(16);
            // The chunk length is at 24 and the data at 32, mirroring the LongPacket header; a
            // 1032-byte frame allows at most 1000 bytes, and a size outside that range drops the
            // connection.
            long downLoadSize = msg.getLong(24);
            if (downLoadSize < 0 || downLoadSize > msg.capacity() - 32) {
                client.disconnect();
                return;
            }

            try {
                int payloadOffset = 32;
                // Data is appended to the stream opened in the 3010 step; a write failure deletes
                // the partial file and disconnects.
                msg.getBytes(payloadOffset, this.outputStream, (int)downLoadSize);
            } catch (IOException e) {
                e.printStackTrace();
                new File(this.saveDirectory, this.memberKey + ".jpg").delete();
                client.disconnect();
                return;
            }
            LongPacket packet = new LongPacket();
            // Each chunk is answered with the same 3011 request, so the loop goes on until the
            // server sends 3012.
            packet.setHeader(3011, 0, 0, 0, this.memberKey, 0);

            ByteBuf req = crypto.encryptWithSession(packet.getData());
            client.send(req);
        } else if (protocol == 3012) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the last key disconnects and posts events, and they carry the final memberKey;
            // a room refresh is posted only for thumbnails.
            if (this.isLast) {
                if (showProgress) {
                    SessionState.setVisible(false);
                }
                client.disconnect();

                EventBus.getDefault().post(new MemberChangedEvent(this.memberKey));
                if (this.thumbnail) {
                    EventBus.getDefault().post(new RoomRefreshEvent(this.memberKey));
                }
            } else {
                this.index++;
                // With three keys, moving index to 2 sets isLast, so the third file's 3012 is the
                // one that ends the session.
                this.isLast = memberKeys.size()-1 == index ? true : false;
                sendUuidRequest();
            }
        }
    }

    /**
     * Reads the text after the 16-byte header and drops the final byte, matching the zero that
     * ShortPacket appends: a 20-byte frame gives 3 bytes of text, and a frame of 16 bytes or fewer
     * gives an empty string.
     */
    private String readPayload(ByteBuf msg) {
        if (msg.capacity() > 16) {
            int payloadSize = msg.capacity() - 16 - 1;
            byte payloadBytes[] = new byte[payloadSize];
            msg.getBytes(16, payloadBytes, 0, payloadSize);
            return new String(payloadBytes);
        }
        return "";
    }

    /**
     * Sends the session UUID as JSON under protocol 1002, both after the server's 1002 and before
     * each next key.
     */
    private void sendUuidRequest() {
        JsonWriter writer = new JsonWriter();
        writer.putString("UUID", SessionState.getUuid());

        ShortPacket packet = new ShortPacket();
        packet.setHeader(1002, 0, 0, 0);
        packet.appendBody(writer.toJsonString().getBytes());

        ByteBuf buf = crypto.encryptWithSession(packet.getData());
        client.send(buf);
    }

    public void start(ArrayList<Long> memberKeys, boolean thumbnail, boolean showProgress) {
        // Keys are copied into this instance's list, so later changes to the caller's list do not
        // affect the download.
        this.memberKeys.addAll(memberKeys);

        // An empty list leaves state NONE, so run returns without connecting.
        if (memberKeys.isEmpty()) {
            if (showProgress) {
                SessionState.setVisible(false);
            }
            return;
        } else if (showProgress) {
            SessionState.setVisible(true);
        }

        final String directory;
        if (thumbnail) {
            directory = PathConfig.getMemberProfileThumbDir();
        } else {
            directory = PathConfig.getMemberProfileDir();
        }

        try {
            try {
                File file = new File(directory);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                // If creating the directory throws SecurityException, state also stays NONE and
                // nothing is downloaded.
                return;
            }

            this.thumbnail = thumbnail;
            this.showProgress = showProgress;
            this.saveDirectory = directory;
            // index is still 0 here, so memberKey is the first key and a one-key list starts with
            // isLast true.
            this.memberKey = this.memberKeys.get(index);

            this.isLast = this.index == this.memberKeys.size()-1 ? true : false;

            if (this.thumbnail) {
                this.state = DownloadState.DOWNLOAD_MEMBER_PROFILE_THUMBNAIL;
            } else {
                this.state = DownloadState.DOWNLOAD_MEMBER_PROFILE;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        if (this.state == DownloadState.NONE) return;

        // Clears the downloading flag that ProfileImageManager.request set. This happens only for
        // the first key, whether or not connect succeeds, and it lets a new request for that
        // member start.
        if (this.state == DownloadState.DOWNLOAD_MEMBER_PROFILE) {
            ProjectCache.getMember(this.memberKey).setProfileDownloading(false);
        } else if (this.state == DownloadState.DOWNLOAD_MEMBER_PROFILE_THUMBNAIL) {
            ProjectCache.getMember(this.memberKey).setPendingRefresh(false);
        }

        // Connecting is the last step; everything after it happens in the listener callbacks.
        client = new TcpClient(this);
        if (!client.connect(host, port)) {
            return;
        }
    }

}
