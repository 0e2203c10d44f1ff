/*
 * Runs one client-side file transfer over an encrypted TCP connection: a prepare method picks the
 * transfer type and sets up the local file or stream, setServer supplies the address, and run
 * connects. Every inbound packet reaches onMessage, which decrypts it, finishes the key exchange
 * and authentication, schedules a heartbeat, and then hands each later packet to the handler for
 * the chosen transfer type. Each handler is a request–reply state machine keyed on the packet
 * type: it answers one server packet with the next request, streaming uploads in chunks of at most
 * 65500 bytes or writing download chunks to an output stream until a final packet closes the
 * stream and socket. Results leave as EventBus events, and folder downloads keep their file
 * counters in SessionState, where the listing session sets them and the per-file sessions advance
 * them.
 */
package com.pelvomex.officemessenger.sync;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.ErrorType;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.ChatImageEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatUpdateEvent;
import com.pelvomex.officemessenger.projectlib.data.ConnectEvent;
import com.pelvomex.officemessenger.projectlib.data.ContentType;
import com.pelvomex.officemessenger.projectlib.data.DiskFullEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatSendEvent;
import com.pelvomex.officemessenger.projectlib.data.FileKeysEvent;
import com.pelvomex.officemessenger.projectlib.data.FileRecord;
import com.pelvomex.officemessenger.projectlib.data.FileStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.FileUploadedEvent;
import com.pelvomex.officemessenger.projectlib.data.ForwardingDoneEvent;
import com.pelvomex.officemessenger.projectlib.data.UploadProgressEvent;
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct;

import app.common.AndroidUtils;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.common.LogHelper;
import app.net.TcpClient;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Each field is per instance and the prepare methods only assign fields, so nothing happens on the
 * network until run is called; after that the work continues in the TcpClient listener callbacks,
 * which receive Netty channel contexts.
 */
class FileTransferSession implements Runnable, TcpClient.ConnectionListener {

    /**
     * Value from 1 to 1000: Math.random() * 1000 lies in [0, 1000), the cast truncates that to
     * 0..999, and adding 1 shifts the range. It serves as the request code of the PendingIntent
     * built when a reserve folder download finishes.
     */
    private final int sessionId = ((int) (Math.random() * 1000)) + 1;
    /**
     * Holds the key state from the handshake: onMessage decrypts every packet with it, the 1000
     * packet feeds exchangeSessionKey, and every request after that is encrypted with its session
     * key.
     */
    private final CryptoHelper packetCodec = new CryptoHelper();
    /**
     * Assigned only in run, so the handlers and onClosed rely on run having created it before any
     * packet arrives.
     */
    private TcpClient socket = null;
    private String host = null;
    private int port = 0;
    /**
     * When true, the download handlers post FileRecord events with a percentage; the notify,
     * folder and reserve prepare methods turn it on.
     */
    private boolean notifyProgress = false;
    /**
     * Read only in onMessage, when a single-file download gets function id 512, to decide whether
     * the expiry toast is shown.
     */
    private boolean expireNotifyEnabled = false;
    /**
     * Set by the last prepare method called; onMessage dispatches on it, and run returns without
     * connecting while it is still NONE.
     */
    private FileTransferSession.TransferType transferType = FileTransferSession.TransferType.NONE;
    private InputStream inputStream = null;
    private FileOutputStream outputStream = null;
    /**
     * Its meaning depends on the transfer: uploads keep the full source path here, downloads keep
     * the target directory, and handleDownloadFile and handleDownloadReserveFile replace it with
     * the download root once the file has been moved there.
     */
    private String localDir = "";
    private String fileName = "";
    private long totalSize = 0;
    /**
     * Bytes written so far by the download handlers; divided by totalSize to get the download
     * percentage.
     */
    private long transferredBytes = 0;
    /**
     * Starts at -1 so that the first computed percentage, even 0, differs and is posted; after
     * that an event goes out only when the whole-number percentage changes.
     */
    private int lastProgress = -1;
    /**
     * Starts as the key given to a prepare method and is then overwritten by the FileSessionKey or
     * RoomProfileKey the server returns, so later requests and the final events use the server's
     * value.
     */
    private long sessionKey = 0;
    /**
     * Key of a whole folder, kept apart from sessionKey; the folder listing requests send it and
     * the folder progress events report it.
     */
    private long folderSessionKey = 0;
    private int chatId = 0;
    private long roomKey = 0;
    private ArrayList<Long> fileKeys;
    /**
     * Upload position used by readNextChunk; once it equals totalSize the source counts as fully
     * sent.
     */
    private long bytesSent = 0;
    /**
     * Relative folder taken from the server's FolderPath with backslashes turned into slashes; it
     * is appended to localDir for each file of a folder download.
     */
    private String folderPath = "";
    /**
     * Set only by prepareDownloadFile; sent as 1 or 0 in the download requests, and a true value
     * also keeps the finished file where it was written.
     */
    private boolean isThumbnail = false;

    @Override
    public void run() {
        // Without a prepare call the type stays NONE and no connection is attempted.
        if (transferType == FileTransferSession.TransferType.NONE) {
            return;
        }
        socket = new TcpClient(this);
        // On a failed connect only the upload source stream is closed; download output streams are
        // opened only after a server reply, so none exists yet.
        if (!socket.connect(host, port)) {
            try {
                if (inputStream != null) inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClosed() {
        LogHelper.logDebug("VVVVVVSocketCloseSocketCloseSocketCloseSocketCloseVVV");
        clearProgress();
        // Releases whatever stream a transfer still holds when the connection ends, including a
        // partly written download; a stream that a handler has already closed and set to null is
        // skipped.
        try {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket.disconnect();
    }

    /**
     * Header layout as read below: an int packet type at offset 0, an int function id at offset 4,
     * and the payload from offset 16, which is JSON for short packets and a key, a length and raw
     * bytes for chunk packets. Packets 1000 and 1002 drive the handshake for every transfer type;
     * any other packet with a nonzero function id ends the session.
     */
    @Override
    public void onMessage(ChannelHandlerContext ctx, ByteBuf data) {
        //-= 수신한 패킷에서 Header를 추출, 판별 =-//
        byte[] fullPacket = new byte[data.capacity()];
        // data.capacity() sizes the copy, so the whole buffer is taken; the decrypted ByteBuf is
        // then read only with absolute getters, which leave its reader index unchanged.
        data.readBytes(fullPacket);
        ByteBuf decryptedData = packetCodec.decryptWithSession(fullPacket);

        int pkType = decryptedData.getInt(0);
        int functionId = decryptedData.getInt(4);
        LogHelper.logWarning("FileSocket SocketRead: " + pkType + " Data: " + functionId);
        // Key exchange: the payload holds an int length at offset 16 and the encrypted key from
        // offset 20. The 1001 reply is the only packet in this class encrypted with the default
        // key instead of the session key.
        if (pkType == 1000) {
            int sessionkeylen = decryptedData.getInt(16);
            byte[] sessionkeyencrypted = new byte[sessionkeylen];
            decryptedData.getBytes(20, sessionkeyencrypted);

            byte[] sessionkey = packetCodec.exchangeSessionKey(sessionkeyencrypted);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(1001, 0, 0, 0);
            packet.appendBody(sessionkey);
            ByteBuf send = packetCodec.encryptWithDefaultKey(packet.getData());
            socket.send(send);
        } else if (pkType == 1002) {
            JsonWriter json = new JsonWriter();
            json.putString("UUID", SessionState.getUuid());

            ShortPacket packet = new ShortPacket();
            packet.setHeader(1002, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else {
            // A nonzero function id stops every transfer type before the 1003 handling and the
            // dispatch below. Only the two single-file download types with expireNotifyEnabled
            // show a toast, and only for id 512; the folder types set the flag but are not checked
            // here.
            if (functionId != 0) {
                if ((transferType == FileTransferSession.TransferType.DOWNLOAD_FILE
                        || transferType == FileTransferSession.TransferType.DOWNLOAD_RESERVE_FILE)
                        && functionId == 512
                        && expireNotifyEnabled) {
                    AndroidUtils.showToast(OMMan.getAppContext().getString(R.string.Notification_File_Download_Content_Expire));
                }
                socket.disconnect();
                return;
            }
            // 1003 is handled twice: the heartbeat is scheduled here, and then the same packet
            // falls through to the transfer handler, where each type sends its first request. If
            // its JSON does not parse, the method returns before dispatch and the transfer never
            // starts.
            if (pkType == 1003) {
                String packetData = readPayloadString(decryptedData);
                JsonParser jp = new JsonParser();
                if (!jp.parseObject(packetData)) {
                    return;
                }
                LogHelper.logDebug(jp.toString());

                int heartBeatInterval = jp.getInt("Heartbeat");
                SessionState.stubLevel(heartBeatInterval);
                ResponseWriter heartbeat = new ResponseWriter(ctx, packetCodec, 9000);
                EventExecutorGroup schedule = ctx.executor();
                // Heartbeats go out at 80 percent of the server's interval, truncated to whole
                // seconds and used as both the initial delay and the period: 30 gives 24 seconds
                // and 5 gives 4. The task runs on the channel's own executor.
                double temp = heartBeatInterval;
                temp = temp * 0.8;
                schedule.scheduleWithFixedDelay(heartbeat, (int) temp, (int) temp, TimeUnit.SECONDS);
            }

            // Dispatch on the type chosen by the prepare method; each handler reacts only to the
            // packet types of its own flow and ignores any other.
            if (transferType == FileTransferSession.TransferType.UPLOAD_FILE) {
                handleUploadFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.UPLOAD_CHATFILE) {
                handleUploadChatFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_FILE) {
                handleDownloadFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_FOLDER_FILE) {
                handleDownloadFolderFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_FOLDER) {
                handleDownloadFolder(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.FORWARDING_FILE) {
                handleForwardingFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.UPLOAD_MEMBER_PROFILE) {
                handleUploadMemberProfile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.UPLOAD_LONGCHAT) {
                handleUploadLongChat(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_LONGCHAT) {
                handleDownloadLongChat(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.UPLOAD_ROOM_PROFILE) {
                handleUploadRoomProfile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_ROOM_PROFILE) {
                handleDownloadRoomProfile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.UPLOAD_RESERVE_FILE) {
                handleUploadReserveFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_RESERVE_FILE) {
                handleDownloadReserveFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_RESERVE_FOLDER) {
                handleDownloadReserveFolder(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.FORWARDING_RESERVE_FILE) {
                handleForwardingReserveFile(decryptedData, pkType);
            } else if (transferType == FileTransferSession.TransferType.DOWNLOAD_RESERVE_FOLDER_FILE) {
                handleDownloadReserveFolderFile(decryptedData, pkType);
            }
        }
    }

    /**
     * Only logs; unlike onClosed it closes no stream and does not disconnect.
     */
    @Override
    public void onError(String error) {
        LogHelper.logDebug("VVVVVVVVV" + error);
        clearProgress();
    }

    /**
     * Stream variant of the chat upload: the caller supplies size and name, so nothing is read or
     * checked here. A zero size returns false before the type is set, so run would not connect;
     * any exception is printed and true is still returned.
     */
    public boolean prepareUploadChatStream(long roomKey, FileInputStream stream, String filename, long fileSize, int chatId, ArrayList<Long> fileKeys) {
        try {
            this.totalSize = fileSize;
            if (fileSize == 0) {
                return false;
            }
            this.chatId = chatId;
            this.roomKey = roomKey;
            this.fileKeys = fileKeys;
            fileName = filename;
            inputStream = stream;
            transferType = FileTransferSession.TransferType.UPLOAD_CHATFILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens a file for a chat upload and records the room, chat and key list that the completion
     * event hands back. A missing or empty file returns false before anything is opened; any other
     * exception is printed and true is still returned.
     */
    public boolean prepareUploadChatFile(long roomKey, String filePath, int chatId, ArrayList<Long> fileKeys) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            this.totalSize = file.length();
            if (totalSize == 0) {
                return false;
            }
            this.chatId = chatId;
            this.roomKey = roomKey;
            this.fileKeys = fileKeys;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            transferType = FileTransferSession.TransferType.UPLOAD_CHATFILE;
            // ImageDecoder exists only from API 28, so HEIC files on older releases are uploaded
            // as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String ext = AndroidUtils.getExtension(filePath);
                if (ext.toLowerCase().equals("heic")) {
                    // HEIC images are re-encoded as JPEG before upload
                    try {
                        // If decoding throws, the original file stream and its size stay in use,
                        // since both fields are replaced only after the JPEG has been written.
                        ImageDecoder.Source source = ImageDecoder.createSource(OMMan.getAppContext().getContentResolver(), Uri.fromFile(file));
                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        // The decoded bitmap is compressed at quality 90 into memory, so the whole
                        // JPEG is held in one byte array.
                        ImageDecoder.decodeBitmap(source).compress(Bitmap.CompressFormat.JPEG, 90, outstr);
                        // totalSize must follow the JPEG length, because the FileSize field of the
                        // first request and every readNextChunk call rely on it.
                        inputStream.close();
                        inputStream = new ByteArrayInputStream(outstr.toByteArray());
                        totalSize = outstr.size();
                        // Only lowercase occurrences are replaced, so IMG_1.heic becomes
                        // IMG_1.jpg, while a name matched only through toLowerCase keeps its
                        // letters.
                        fileName = file.getName().replace("heic", "jpg");
                        outstr.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same checks as the chat stream variant but selects the plain upload flow; localDir is not
     * set, so FileUploadedEvent later carries whatever localDir holds, the empty string on a new
     * instance.
     */
    public boolean prepareUploadStream(FileInputStream stream, String filename, long fileSize, int chatId) {
        try {
            this.totalSize = fileSize;
            if (fileSize == 0) {
                return false;
            }
            this.chatId = chatId;
            fileName = filename;
            inputStream = stream;
            transferType = FileTransferSession.TransferType.UPLOAD_FILE;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * File variant of the plain upload: localDir keeps the full source path, which
     * FileUploadedEvent reports once the server confirms.
     */
    public boolean prepareUploadFile(String filePath, int chatId) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            this.totalSize = file.length();
            if (totalSize == 0) {
                return false;
            }
            this.chatId = chatId;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            transferType = FileTransferSession.TransferType.UPLOAD_FILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stages the text in a file under the long-chat directory, named by a random request code, and
     * then uploads that file. content.getBytes() uses the platform default charset. Empty content
     * gives a zero-length file and a false return, and the staged file stays on disk.
     */
    public boolean prepareUploadLongChat(int chatId, String content) {
        try {
            File dir = new File(PathConfig.getLongChatDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            localDir = PathConfig.getLongChatDir() + AndroidUtils.randomRequestCode();
            File file = new File(localDir);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
            outputStream.close();
            this.totalSize = file.length();
            if (totalSize == 0) {
                return false;
            }
            this.chatId = chatId;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            transferType = FileTransferSession.TransferType.UPLOAD_LONGCHAT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Profile upload needs no key: the first request carries only size and name, and the handler
     * later replaces the source file at localDir with an empty one.
     */
    public boolean prepareUploadMemberProfile(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            this.totalSize = file.length();
            if (totalSize == 0) {
                return false;
            }
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            transferType = FileTransferSession.TransferType.UPLOAD_MEMBER_PROFILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Plain upload: 1003 sends 2000 with size and name; the 2000 reply gives FileSessionKey or
     * DiskFull, and 2002 asks to start at 0; each 2002 or 2003 reply triggers the next chunk as a
     * 2003 packet until readNextChunk returns null, when 2004 is sent; the 2004 reply posts
     * FileUploadedEvent. 2001 and 2005 trigger nothing.
     */
    private void handleUploadFile(ByteBuf data, int pkType) {
        LogHelper.logDebug("UploadFile" + pkType);
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSize", totalSize);
            json.putString("FileName", fileName);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2000) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            // DiskFull ends the flow with DiskFullEvent(0) before any data is sent; the source
            // stream is left for onClosed.
            boolean disk_full = jp.getBooleanOrDefault("DiskFull", false);
            if (disk_full == true) {
                EventBus.getDefault().post(new DiskFullEvent(0));
                socket.disconnect();
                return;
            }
            // Every later chunk and end packet sends this server key, not a key from a prepare
            // call.
            sessionKey = jp.getLong("FileSessionKey");

            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2002, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2001) {

        } else if (pkType == 2002) {
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            // Chunk packets carry sessionKey and the chunk length in the long header, followed by
            // the raw bytes: a 150000-byte file goes out as 65500, 65500 and 19000 bytes, and the
            // next reply leads to 2004.
            LongPacket packet = new LongPacket();
            packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

        } else if (pkType == 2003) {
            // A true SessionState.isLoggedIn() aborts the upload at this reply: the source stream
            // closes and the socket drops without a 2004.
            if (SessionState.isLoggedIn()) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket.disconnect();
                return;
            }
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

            // Progress here is the ratio of two SessionState values scaled to percent;
            // readNextChunk adds each chunk size to the elapsed value, so the figure moves with
            // the bytes sent against SessionState.getLastSyncTime().
            double elapsed = SessionState.getElapsedTime();
            double lastElapsed = SessionState.getLastSyncTime();

            int current = (int) (elapsed / lastElapsed * 100);
            if (lastProgress != current) {
                lastProgress = current;
                EventBus.getDefault().post(new UploadProgressEvent((int) lastProgress));
            }
        } else if (pkType == 2004) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            // The confirmed key replaces sessionKey and is reported with localDir, the full source
            // path for file uploads. The stream and socket stay open and are left for onClosed.
            sessionKey = jp.getLong("FileSessionKey");
            EventBus.getDefault().post(new FileUploadedEvent(sessionKey, localDir));
        } else if (pkType == 2005) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
        }
    }

    /**
     * Single-file download: 1003 asks for the file from offset 0 with the thumbnail flag; the 2010
     * reply gives key and size, opens the target and is acknowledged with an empty 2011; each 2011
     * chunk is written and acknowledged the same way; 2012 closes the file, may move it, asks for
     * a media scan and posts the results.
     */
    private void handleDownloadFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);
            json.putInt("isThumbnail", isThumbnail ? 1 : 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2010) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            // An expired answer creates no file; it posts ContentType(EXPIRE) and disconnects.
            boolean isExpire = jp.getBooleanOrDefault("Expired", false);
            if (isExpire) {
                EventBus.getDefault().post(new ContentType(ErrorType.EXPIRE));
                socket.disconnect();
                return;
            }
            // The size comes from the server and serves only as the progress denominator; it is
            // not compared with the bytes received.
            sessionKey = jp.getLong("FileSessionKey");
            totalSize = jp.getLong("FileSize");
            // Chat image downloads arrive with fileName preset to the key, so the server's
            // OrgFileName is used only by the notify variant, which leaves the name empty.
            if (fileName.isEmpty()) {
                fileName = jp.getString("OrgFileName");
            }

            try {
                // The name must be a bare file name: a name such as a/b.txt or .. throws and takes
                // the FILE_NAME_LONG path below. An existing file with that name is deleted first
                // so the download starts from zero bytes.
                checkPlainName(fileName);
                File file = new File(localDir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                this.outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                // Any failure to validate, create or open the target ends the session and posts
                // FILE_NAME_LONG; outputStream is then set to null so onClosed does not close it
                // again.
                e.printStackTrace();
                try {
                    if (this.outputStream != null) {
                        this.outputStream.close();
                    }
                    if (socket != null) {
                        socket.disconnect();
                    }
                } catch (Exception es) {
                }
                EventBus.getDefault().post(new ContentType(ErrorType.FILE_NAME_LONG));
                this.outputStream = null;
                return;
            }

            LongPacket packet = new LongPacket();
            // The acknowledgement is a long packet with length 0 and the server's key; each one
            // asks for the next chunk.
            packet.setHeader(2011, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

            if (notifyProgress) {
                // Posts 0 percent as soon as the target is open, before any chunk arrives.
                EventBus.getDefault().post(new FileRecord(chatId, sessionKey, localDir, 0));
            }
        } else if (pkType == 2011) {
            // Checked before every chunk: when SessionState reports an update, closeTransfer tears
            // the transfer down and this chunk is dropped.
            boolean shouldClose = closeTransfer(FileTransferSession.TransferDirection.DOWNLOAD);
            if (shouldClose) return;
            // Chunk layout: the long at offset 16 is read and discarded, the chunk length is the
            // long at 24, and the bytes start at 32.
            data.getLong(16);
            long chunkSize = data.getLong(24);

            try {
                data.getBytes(32, outputStream, (int)chunkSize);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // If the write throws, the method returns before this point and that chunk gets no
            // acknowledgement.
            transferredBytes += chunkSize;
            LongPacket packet = new LongPacket();
            packet.setHeader(2011, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

            if (notifyProgress) {
                double downSize = transferredBytes;
                double sizeP = totalSize;
                // Percent of totalSize received so far, truncated: 65500 of 200000 bytes gives
                // 32.75, posted as 32; a repeat of the same whole number is not posted.
                double percent = downSize / sizeP * 100;
                int current = (int) percent;
                if (lastProgress != current) {
                    lastProgress = current;
                    EventBus.getDefault().post(new FileRecord(chatId, sessionKey, localDir, lastProgress));
                }
            }
        } else if (pkType == 2012) {
            try {
                // The output stream is closed before the move and the media scan, so both see the
                // finished file.
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();

            // Thumbnails and files whose name is still the key stay in the chat image directory;
            // any other name means the server's name was used, and the file moves to the download
            // root.
            if (!isThumbnail) {
                if (!String.valueOf(sessionKey).equals(fileName)) {
                    ProjectUtil.moveFile(localDir + fileName, PathConfig.getDownloadRoot() + fileName);
                    localDir = PathConfig.getDownloadRoot();
                }
            }

            // From here on, localDir is the directory that holds the file, and the media-scan
            // broadcast and both events use that directory.
            String BM = localDir + fileName;
            File savedFile = new File(BM);

            // Requests a media scan of the finished file; ChatImageEvent is posted for every
            // completed download, and FileRecord with 100 only when notifyProgress is on.
            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
            EventBus.getDefault().post(new ChatImageEvent(sessionKey, localDir));
            if (notifyProgress) {
                EventBus.getDefault().post(new FileRecord(chatId, sessionKey, localDir, 100));
            }
        }
    }

    /**
     * Long-chat download on 4010 to 4012; the text is stored in the long-chat directory under the
     * key as its file name. 4012 parses fileName back into a number, so ChatUpdateEvent carries
     * the key given to prepareDownloadLongChat even after sessionKey has been replaced by the
     * server's FileSessionKey.
     */
    private void handleDownloadLongChat(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("ChatKey", sessionKey);
            json.putInt("StartPos", 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(4010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 4010) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("FileSessionKey");
            totalSize = jp.getLong("FileSize");
            // An existing file is not deleted, but FileOutputStream without the append flag
            // truncates it, so an earlier copy is overwritten.
            try {
                File file = new File(localDir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                this.outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            LongPacket packet = new LongPacket();
            packet.setHeader(4011, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 4011) {
            // Same chunk layout as the file download, with no update check and no progress events.
            data.getLong(16);
            long chunkSize = data.getLong(24);

            try {
                data.getBytes(32, outputStream, (int)chunkSize);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            LongPacket packet = new LongPacket();
            packet.setHeader(4011, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 4012) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();
            EventBus.getDefault().post(new ChatUpdateEvent(Long.parseLong(fileName)));
        }
    }

    /**
     * Prepares a chat image or thumbnail download into a per-chat directory from PathConfig.
     * fileName is preset to the key, so the server's name is not used and the finished file stays
     * out of the download root. The chatId argument only picks the directory and the chatId field
     * is left unchanged. A SecurityException while creating the directory returns false; other
     * exceptions are printed and true is returned.
     */
    public boolean prepareDownloadFile(long chatId, long sessionKey, boolean isThumbnail) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getChatImageDir(chatId, isThumbnail));
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }

            this.sessionKey = sessionKey;
            localDir = PathConfig.getChatImageDir(chatId, isThumbnail);
            fileName = String.valueOf(sessionKey);
            this.isThumbnail = isThumbnail;
            transferType = FileTransferSession.TransferType.DOWNLOAD_FILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Notify variant: fileName stays empty so the server's original name is used, progress events
     * are optional, and function id 512 shows the expiry toast. The download root is created here,
     * while the file is first written to PathConfig.getDownloadDir() and moved to the root at
     * 2012.
     */
    public boolean prepareDownloadFileWithNotify(long sessionKey, boolean notify) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getDownloadRoot());
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }
            this.notifyProgress = notify;
            this.sessionKey = sessionKey;
            localDir = PathConfig.getDownloadDir();
            transferType = FileTransferSession.TransferType.DOWNLOAD_FILE;
            expireNotifyEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Folder requests keep their key in folderSessionKey, which the 5010 request sends and the
     * later FileRecord events report; progress events are always on.
     */
    public boolean prepareDownloadFolder(long sessionKey) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getDownloadRoot());
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }
            notifyProgress = true;
            this.folderSessionKey = sessionKey;
            localDir = PathConfig.getDownloadRoot();
            transferType = FileTransferSession.TransferType.DOWNLOAD_FOLDER;
            expireNotifyEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * One file of a folder download: localDir is the download root plus the caller's folder path,
     * and the server's FolderPath is appended to it again at 5011. fileCount is not read by this
     * method.
     */
    public boolean prepareDownloadFolderFile(long sessionKey, String strFolderPath, int fileCount) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getDownloadRoot() + strFolderPath + "/");
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }
            notifyProgress = true;
            this.sessionKey = sessionKey;
            localDir = PathConfig.getDownloadRoot() + strFolderPath;
            transferType = FileTransferSession.TransferType.DOWNLOAD_FOLDER_FILE;
            expireNotifyEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The key doubles as the file name, which handleDownloadLongChat parses back into a number for
     * its completion event.
     */
    public boolean prepareDownloadLongChat(long sessionKey) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getLongChatDir());
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }

            this.sessionKey = sessionKey;
            localDir = PathConfig.getLongChatDir();
            fileName = String.valueOf(sessionKey);
            transferType = FileTransferSession.TransferType.DOWNLOAD_LONGCHAT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * run connects to exactly these values, so this call comes before run; until then host is null
     * and port is 0.
     */
    public void setServer(String ip, int porttxt) {
        host = ip;
        port = porttxt;
    }

    private void clearProgress() {
        int temp = lastProgress;
    }

    /**
     * Accepts only a bare file name: null, empty, . and .. are rejected, and so is any name that
     * File splits, because getName() then returns only the last part, so a/b.txt gives b.txt and
     * fails the comparison. The IOException joins the caller's file-creation error path.
     */
    private static void checkPlainName(String name) throws IOException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || !name.equals(new File(name).getName())) {
            throw new IOException("Invalid file name: " + name);
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes .. segments and follows symbolic
     * links, then requires the target to equal the base or start with the base plus a separator.
     * The separator keeps /base2 from matching /base; with base /base, /base/x/../y resolves to
     * /base/y and passes, while /base/../etc resolves to /etc and throws.
     */
    private static void checkInside(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Invalid folder path: " + target.getPath());
        }
    }

    /**
     * The text starts at offset 16 and stops one byte before the end of the buffer: capacity 50
     * gives 33 bytes, indices 16 to 48. A capacity of 16 or less yields the empty string. Bytes
     * are decoded with the platform default charset.
     */
    private String readPayloadString(ByteBuf data) {
        if (data.capacity() > 16) {
            int jsonLen = data.capacity() - 16 - 1;
            byte[] jsonbyte = new byte[jsonLen];
            data.getBytes(16, jsonbyte, 0, jsonbyte.length);
            return new String(jsonbyte);
        }
        return "";
    }

    /**
     * Returns null once bytesSent equals totalSize, which every upload handler treats as the
     * signal to send its end packet; otherwise the chunk is 65500 bytes or the remainder,
     * whichever is smaller. If a read throws, the array is still returned and bytesSent does not
     * advance.
     */
    private byte[] readNextChunk() {
        byte[] uploaddata = null;
        if (totalSize != bytesSent) {
            long packetSize = 65500;
            if (totalSize - bytesSent < packetSize) {
                packetSize = totalSize - bytesSent;
            }
            uploaddata = new byte[(int) packetSize];

            try {
                // The chunk is filled by repeated reads, and bytesSent advances by its size. Each
                // chunk size is also passed to SessionState.addElapsedTime.
                int offset = 0;
                while (offset < uploaddata.length) {
                    int n = inputStream.read(uploaddata, offset, uploaddata.length - offset);
                    // A negative count means end of stream; the loop stops and the rest of the
                    // array keeps its zero bytes.
                    if (n < 0) break;
                    offset += n;
                }
                bytesSent += packetSize;
                SessionState.addElapsedTime(packetSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uploaddata;
    }

    /**
     * DOWNLOAD acts only when SessionState.isUpdateAvailable() is true: it closes both streams,
     * disconnects, resets the network executor, clears the update and connected flags, and returns
     * true so the caller writes nothing more. UPLOAD always closes the source stream and
     * disconnects but returns false, and its only caller ignores the result and goes on to post
     * its completion event.
     */
    private boolean closeTransfer(FileTransferSession.TransferDirection direction) {
        if (direction == FileTransferSession.TransferDirection.DOWNLOAD) {
            if (SessionState.isUpdateAvailable()) {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    outputStream = null;

                    if (inputStream != null) {
                        inputStream.close();
                    }
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket.disconnect();
                TaskExecutor.getInstance().resetNetworkExecutor();
                SessionState.setUpdateAvailable(false);
                SessionState.setConnected(false);
                return true;
            }
        } else if (direction == FileTransferSession.TransferDirection.UPLOAD) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();
        }
        return false;
    }

    /**
     * Reserve-file download: progress is always on, the name comes from the server, and the
     * finished file always moves to the download root.
     */
    public boolean prepareDownloadReserveFile(long sessionKey) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getDownloadRoot());
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }
            notifyProgress = true;
            this.sessionKey = sessionKey;
            localDir = PathConfig.getDownloadDir();
            transferType = FileTransferSession.TransferType.DOWNLOAD_RESERVE_FILE;
            expireNotifyEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same setup as prepareDownloadFolder but selects the reserve folder flow on 5110.
     */
    public boolean prepareDownloadReserveFolder(long sessionKey) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getDownloadRoot());
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }
            notifyProgress = true;
            this.folderSessionKey = sessionKey;
            localDir = PathConfig.getDownloadRoot();
            transferType = FileTransferSession.TransferType.DOWNLOAD_RESERVE_FOLDER;
            expireNotifyEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same setup as prepareDownloadFolderFile but selects the reserve flow, whose last file also
     * builds the file explorer PendingIntent.
     */
    public boolean prepareDownloadReserveFolderFile(long sessionKey, String strFolderPath, int fileCount) {
        try {
            File tempFolder;
            try {
                tempFolder = new File(PathConfig.getDownloadRoot() + strFolderPath + "/");
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }
            notifyProgress = true;
            this.sessionKey = sessionKey;
            localDir = PathConfig.getDownloadRoot() + strFolderPath;
            transferType = FileTransferSession.TransferType.DOWNLOAD_RESERVE_FOLDER_FILE;
            expireNotifyEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Folder listing only: 5010 asks for the folder and the reply's FileKeyList becomes a
     * FileKeysEvent, so this session downloads no file data itself. It seeds the SessionState
     * counters that the per-file sessions advance: pending is the number of keys, retry is 0 and
     * connected is true.
     */
    private void handleDownloadFolder(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FolderSessionKey", folderSessionKey);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(5010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 5010) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            boolean isExpire = jp.getBooleanOrDefault("Expired", false);
            if (isExpire) {
                EventBus.getDefault().post(new ContentType(ErrorType.EXPIRE));
                socket.disconnect();
                return;
            }

            // The reply may replace folderSessionKey, and the FileRecord events then report the
            // server's key.
            folderSessionKey = jp.getLong("FolderSessionKey");
            String folderName = jp.getString("FolderName");
            // The folder name is stored through SessionState.setSessionKey; the reserve
            // folder-file handler reads it back as the FOLDER_NAME extra.
            SessionState.setSessionKey(folderName);
            JsonParser arJsonFiles = jp.getArray("FileKeyList");

            ArrayList<Long> files = new ArrayList<>();
            for (int idx = 0; idx < arJsonFiles.getArrayLength(); ++idx) {
                files.add(arJsonFiles.getLongAt(idx));
            }
            // The socket closes before the counters and events are set, since the listing needs no
            // further packets.
            socket.disconnect();

            SessionState.setPendingCount(arJsonFiles.getArrayLength());
            SessionState.setRetryCount(0);
            SessionState.setConnected(true);
            // A random request code travels with the keys; false marks the non-reserve flow, while
            // handleDownloadReserveFolder passes true.
            int requestCode = AndroidUtils.randomRequestCode();
            EventBus.getDefault().post(new FileKeysEvent(files, folderName, requestCode, false));

            if (notifyProgress) {
                SessionState.getSessionKey();
                EventBus.getDefault().post(new FileRecord(chatId, folderSessionKey, localDir, 0));
            }
        }
    }

    /**
     * One file inside a folder download on 5011 to 5013. Unlike handleDownloadFile it places the
     * file under the server's FolderPath, never moves it, and reports progress as files completed
     * out of the folder's total rather than bytes.
     */
    private void handleDownloadFolderFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);
            json.putInt("isThumbnail", isThumbnail ? 1 : 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(5011, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
            authsend.clear();

        } else if (pkType == 5011) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            // fileName is empty on this path, so each file keeps the server's OrgFileName.
            sessionKey = jp.getLong("FileSessionKey");
            totalSize = jp.getLong("FileSize");
            if (fileName.isEmpty()) {
                fileName = jp.getString("OrgFileName");
            }
            folderPath = jp.getString("FolderPath");
            // Backslash separators become slashes so nested folders map to subdirectories: docs\a
            // becomes docs/a.
            folderPath = folderPath.replace("\\", "/");

            try {
                File folderDir = new File(localDir + folderPath);
                // The joined folder must stay inside the download root after canonical resolution,
                // and the name must be plain, before any directory is created; either failure
                // returns without creating a file or answering the server.
                checkInside(PathConfig.getDownloadRoot(), folderDir);
                checkPlainName(fileName);
                if (!folderDir.exists()) {
                    folderDir.mkdirs();
                }
                File file = new File(localDir + folderPath, fileName);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                this.outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            LongPacket packet = new LongPacket();
            packet.setHeader(5012, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
            authsend.clear();

        } else if (pkType == 5012) {
            // Same update check as the single-file download, run before each chunk is written.
            boolean shouldClose = closeTransfer(FileTransferSession.TransferDirection.DOWNLOAD);
            if (shouldClose)
                return;

            data.getLong(16);
            long chunkSize = data.getLong(24);

            try {
                data.getBytes(32, outputStream, (int)chunkSize);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            transferredBytes += chunkSize;

            LongPacket packet = new LongPacket();
            packet.setHeader(5012, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
            authsend.clear();

        } else if (pkType == 5013) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();

            // Each finished file advances the shared counter seeded by the listing: with 4 files
            // pending, the third completion posts 75 and the fourth posts 100 and clears the
            // connected flag.
            SessionState.incrementRetryCount();

            // The media scan targets the file where it was written, under localDir plus
            // folderPath.
            String downloadedPath = new File(localDir + folderPath, fileName).getPath();
            File savedFile = new File(downloadedPath);
            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(savedFile)));
            if (notifyProgress) {
                if (SessionState.getRetryCount() == SessionState.getPendingCount()) {
                    EventBus.getDefault().post(new FileRecord(chatId, folderSessionKey, localDir, 100));
                    SessionState.setConnected(false);
                } else {
                    double retry = SessionState.getRetryCount();
                    double pending = SessionState.getPendingCount();
                    double percent = retry / pending;
                    percent = percent * 100;
                    int current = (int) percent;
                    EventBus.getDefault().post(new FileRecord(chatId, folderSessionKey, localDir, current));
                }
            }
        }
    }

    /**
     * Forwarding needs only the file key and chat id; no local file or stream is involved.
     */
    public boolean prepareForwardingFile(long sessionKey, int chatid) {
        try {
            this.sessionKey = sessionKey;
            this.chatId = chatid;
            transferType = FileTransferSession.TransferType.FORWARDING_FILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same as prepareForwardingFile but selects the reserve flow on 7001.
     */
    public boolean prepareForwardingReserveFile(long sessionKey, int chatid) {
        try {
            this.sessionKey = sessionKey;
            this.chatId = chatid;
            transferType = FileTransferSession.TransferType.FORWARDING_RESERVE_FILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * One request and one reply: 7000 carries the existing key, and the reply either reports
     * DiskFull or returns a new FileSessionKey, which ForwardingDoneEvent delivers with the chat
     * id after the socket closes.
     */
    private void handleForwardingFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(7000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 7000) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            boolean disk_full = jp.getBooleanOrDefault("DiskFull", false);
            if (disk_full == true) {
                EventBus.getDefault().post(new DiskFullEvent(chatId));
                socket.disconnect();
                return;
            }
            sessionKey = jp.getLong("FileSessionKey");
            socket.disconnect();

            EventBus.getDefault().post(new ForwardingDoneEvent(sessionKey, chatId));
        }
    }

    /**
     * Stream variant for the reserve upload, with the same zero-size rule as prepareUploadStream.
     */
    public boolean prepareUploadReserveStream(FileInputStream stream, String filename, long fileSize, int chatId) {
        try {
            this.totalSize = fileSize;
            if (fileSize == 0) {
                return false;
            }
            this.chatId = chatId;
            fileName = filename;
            inputStream = stream;
            transferType = FileTransferSession.TransferType.UPLOAD_RESERVE_FILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * File variant for the reserve upload; localDir keeps the full source path for
     * FileUploadedEvent.
     */
    public boolean prepareUploadReserveFile(String filePath, int chatId) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            this.totalSize = file.length();
            if (totalSize == 0) {
                return false;
            }
            this.chatId = chatId;
            localDir = file.getPath();
            fileName = file.getName();
            inputStream = new FileInputStream(file);
            transferType = FileTransferSession.TransferType.UPLOAD_RESERVE_FILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same sequence as handleUploadFile on 2100 to 2104, with the same login check and
     * SessionState-based progress. At the end the 2104 reply closes the source stream and socket
     * before parsing, so they close even when the JSON is unreadable.
     */
    private void handleUploadReserveFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSize", totalSize);
            json.putString("FileName", fileName);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2100, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2100) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            boolean disk_full = jp.getBooleanOrDefault("DiskFull", false);
            if (disk_full == true) {
                EventBus.getDefault().post(new DiskFullEvent(0));
                socket.disconnect();
                return;
            }
            sessionKey = jp.getLong("FileSessionKey");

            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2102, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2101) {

        } else if (pkType == 2102) {
            // The 2102 reply starts the data phase with the first chunk; later chunks follow each
            // 2103 reply.
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(2104, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(2103, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

        } else if (pkType == 2103) {
            // Same abort rule as the plain upload: a true isLoggedIn closes the source and drops
            // the socket without sending 2104.
            if (SessionState.isLoggedIn()) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket.disconnect();
                return;
            }
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(2104, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(2103, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

            double elapsed = SessionState.getElapsedTime();
            double lastElapsed = SessionState.getLastSyncTime();

            int current = (int) (elapsed / lastElapsed * 100);
            if (lastProgress != current) {
                lastProgress = current;
                EventBus.getDefault().post(new UploadProgressEvent((int) lastProgress));
            }
        } else if (pkType == 2104) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("FileSessionKey");
            EventBus.getDefault().post(new FileUploadedEvent(sessionKey, localDir));
        }
    }

    /**
     * Chat attachment upload on the same 2000 to 2004 packet types as handleUploadFile, but with a
     * per-chat abort, byte-based progress and a FileStatusEvent on completion.
     */
    private void handleUploadChatFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSize", totalSize);
            json.putString("FileName", fileName);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2000) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            // DiskFull here reports the chat id, where the plain and reserve uploads post 0.
            boolean disk_full = jp.getBooleanOrDefault("DiskFull", false);
            if (disk_full == true) {
                EventBus.getDefault().post(new DiskFullEvent(chatId));
                socket.disconnect();
                return;
            }
            sessionKey = jp.getLong("FileSessionKey");

            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2002, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2001) {

        } else if (pkType == 2002) {
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

        } else if (pkType == 2003) {
            // An upload stops when its chat id is in SessionState's blocked set or debug mode is
            // on; the id is removed, so the same entry does not stop the next upload for that
            // chat.
            if (SessionState.hasBlockedId(chatId) || SessionState.isDebugMode()) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SessionState.removeBlockedId(chatId);
                socket.disconnect();
                return;
            }
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(2004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(2003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

            // Percent uses bytesSent after the chunk just sent: with 150000 bytes, the second
            // chunk gives 131000 / 150000 = 87.3, posted as 87.
            double downBytes = bytesSent;
            double sizeP = totalSize;
            double percent = downBytes / sizeP * 100;
            int current = (int) percent;

            if (lastProgress != current) {
                lastProgress = current;
                EventBus.getDefault().post(new FileStatusEvent(chatId, lastProgress, sessionKey));
            }
        } else if (pkType == 2004) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("FileSessionKey");
            // When the server does not flag IsFileView, the stream and socket close here;
            // otherwise they stay open for onClosed. Either way the completion event carries the
            // name, room key and key list given to the prepare method.
            if (!jp.getBoolean("IsFileView")) {
                closeTransfer(FileTransferSession.TransferDirection.UPLOAD);
            }
            EventBus.getDefault().post(new FileStatusEvent(chatId, sessionKey, fileName, roomKey, fileKeys));
        } else if (pkType == 2005) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
        }
    }

    /**
     * Long-chat upload on 4000–4004, with no progress or abort checks. Completion closes the
     * stream and socket and posts ChatSendEvent with the server's key.
     */
    private void handleUploadLongChat(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSize", totalSize);
            json.putString("FileName", fileName);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(4000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 4000) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("FileSessionKey");

            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(4002, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 4001) {

        } else if (pkType == 4002) {
            // A 70000-byte long chat goes out as 65500 and 4500 bytes in 4003 packets, and the
            // reply after the last chunk finds the source exhausted and sends 4004.
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(4004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(4003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 4003) {
            // Each reply between chunks is parsed only for logging; a reply that does not parse
            // stops the upload with no further packet.
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(4004, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(4003, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 4004) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();

            EventBus.getDefault().post(new ChatSendEvent(chatId, sessionKey));
        }
    }

    /**
     * Profile upload on 3000 to 3003. The 3000 reply is not parsed and 3001 carries only StartPos,
     * so no key comes from the server; the chunk and end packets carry sessionKey, which no step
     * on this path assigns.
     */
    private void handleUploadMemberProfile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSize", totalSize);
            json.putString("FileName", fileName);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(3000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 3000) {
            JsonWriter json = new JsonWriter();
            json.putInt("StartPos", 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(3001, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 3001) {
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(3003, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(3002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

        } else if (pkType == 3002) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("FileSessionKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(3003, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(3002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 3003) {
            try {
                // After the server confirms, the source path is emptied: the file is deleted and
                // recreated with zero length. If that throws, the method returns before closing
                // the stream and socket and leaves them to onClosed.
                File file = new File(localDir);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();
        }
    }

    /**
     * Room profile upload: the room key goes into the first request, and the server's
     * RoomProfileKey drives the rest.
     */
    public boolean prepareUploadRoomProfile(long roomKey, String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            this.totalSize = file.length();
            if (totalSize == 0) {
                return false;
            }
            localDir = file.getPath();
            fileName = file.getName();
            this.roomKey = roomKey;
            inputStream = new FileInputStream(file);
            transferType = FileTransferSession.TransferType.UPLOAD_ROOM_PROFILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 6000 sends size, name and room key; the reply's RoomProfileKey is kept in sessionKey and
     * sent in 6001, in every 6002 chunk and in the 6003 end packet. The 6003 reply deletes the
     * source file at localDir, where the member profile flow leaves an empty file.
     */
    private void handleUploadRoomProfile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSize", totalSize);
            json.putString("FileName", fileName);
            json.putLong("RoomKey", roomKey);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(6000, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 6000) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("RoomProfileKey");

            JsonWriter json = new JsonWriter();
            json.putInt("StartPos", 0);
            json.putLong("RoomProfileKey", sessionKey);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(6001, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 6001) {
            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("RoomProfileKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(6003, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(6002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

        } else if (pkType == 6002) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            byte[] chunk = readNextChunk();
            if (chunk == null) {
                JsonWriter json = new JsonWriter();
                json.putLong("RoomProfileKey", sessionKey);

                ShortPacket packet = new ShortPacket();
                packet.setHeader(6003, 0, 0, 0);
                packet.appendBody(json.toJsonString().getBytes());
                ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
                socket.send(authsend);
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(6002, 0, 0, 0, sessionKey, chunk.length);
            packet.appendBody(chunk);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 6003) {
            File file = new File(localDir);
            if (file.exists()) {
                file.delete();
            }
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();
        }
    }

    /**
     * Reserve variant of handleDownloadFile on 2110 to 2112: no expiry check, no update check
     * between chunks, and the file always moves to the download root at the end. An invalid or
     * unopenable name returns without posting an error or disconnecting.
     */
    private void handleDownloadReserveFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);
            json.putInt("isThumbnail", isThumbnail ? 1 : 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(2110, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 2110) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("FileSessionKey");
            totalSize = jp.getLong("FileSize");
            if (fileName.isEmpty()) {
                fileName = jp.getString("OrgFileName");
            }
            try {
                checkPlainName(fileName);
                File file = new File(localDir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                this.outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(2111, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

            if (notifyProgress) {
                EventBus.getDefault().post(new FileRecord(chatId, sessionKey, localDir, 0));
            }
        } else if (pkType == 2111) {
            data.getLong(16);
            long chunkSize = data.getLong(24);

            try {
                data.getBytes(32, outputStream, (int)chunkSize);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            transferredBytes += chunkSize;
            LongPacket packet = new LongPacket();
            packet.setHeader(2111, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);

            if (notifyProgress) {
                double downSize = transferredBytes;
                double sizeP = totalSize;
                double percent = downSize / sizeP * 100;
                int current = (int) percent;
                if (lastProgress != current) {
                    lastProgress = current;
                    EventBus.getDefault().post(new FileRecord(chatId, sessionKey, localDir, current));
                }
            }
        } else if (pkType == 2112) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();

            // The move happens for every reserve file, since no prepare step for this type presets
            // fileName.
            ProjectUtil.moveFile(localDir + fileName, PathConfig.getDownloadRoot() + fileName);

            localDir = PathConfig.getDownloadRoot();
            String BM = localDir + fileName;
            File savedFile = new File(BM);

            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
            EventBus.getDefault().post(new ChatImageEvent(sessionKey, localDir));
            if (notifyProgress) {
                EventBus.getDefault().post(new FileRecord(chatId, sessionKey, localDir, 100));
            }
        }
    }

    /**
     * Reserve folder listing on 5110: same as handleDownloadFolder without the expiry check, and
     * FileKeysEvent carries true.
     */
    private void handleDownloadReserveFolder(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FolderSessionKey", folderSessionKey);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(5110, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 5110) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            // The reply's key list is collected in order and its length becomes the pending count
            // for the per-file sessions.
            folderSessionKey = jp.getLong("FolderSessionKey");
            String folderName = jp.getString("FolderName");
            SessionState.setSessionKey(folderName);

            JsonParser arJsonFiles = jp.getArray("FileKeyList");
            ArrayList<Long> files = new ArrayList<>();
            for (int idx = 0; idx < arJsonFiles.getArrayLength(); ++idx) {
                files.add(arJsonFiles.getLongAt(idx));
            }
            socket.disconnect();

            SessionState.setPendingCount(arJsonFiles.getArrayLength());
            SessionState.setRetryCount(0);
            SessionState.setConnected(true);
            int requestCode = AndroidUtils.randomRequestCode();
            EventBus.getDefault().post(new FileKeysEvent(files, folderName, requestCode, true));

            if (notifyProgress) {
                EventBus.getDefault().post(new FileRecord(chatId, folderSessionKey, localDir, 0));
            }
        }
    }

    /**
     * Reserve forwarding on 7001; otherwise the same single exchange as handleForwardingFile.
     */
    private void handleForwardingReserveFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(7001, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 7001) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());

            boolean disk_full = jp.getBooleanOrDefault("DiskFull", false);
            if (disk_full == true) {
                EventBus.getDefault().post(new DiskFullEvent(chatId));
                socket.disconnect();
                return;
            }
            sessionKey = jp.getLong("FileSessionKey");
            socket.disconnect();

            EventBus.getDefault().post(new ForwardingDoneEvent(sessionKey, chatId));
        }
    }

    /**
     * Reserve folder file on 5111 to 5113, with the same placement checks and file-count progress
     * as handleDownloadFolderFile; the last file of the folder also builds a PendingIntent for the
     * file explorer.
     */
    private void handleDownloadReserveFolderFile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("FileSessionKey", sessionKey);
            json.putInt("StartPos", 0);
            json.putInt("isThumbnail", isThumbnail ? 1 : 0);

            ShortPacket packet = new ShortPacket();
            packet.setHeader(5111, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
            authsend.clear();

        } else if (pkType == 5111) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("FileSessionKey");
            totalSize = jp.getLong("FileSize");
            if (fileName.isEmpty()) {
                fileName = jp.getString("OrgFileName");
            }
            folderPath = jp.getString("FolderPath");
            folderPath = folderPath.replace("\\", "/");

            try {
                File folderDir = new File(localDir + folderPath);
                // Same containment and plain-name checks as the non-reserve folder file, done
                // before any directory or file is created.
                checkInside(PathConfig.getDownloadRoot(), folderDir);
                checkPlainName(fileName);
                if (!folderDir.exists()) {
                    folderDir.mkdirs();
                }

                File file = new File(localDir + folderPath, fileName);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                this.outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(5112, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
            authsend.clear();

        } else if (pkType == 5112) {
            // The update check runs before every chunk, so a pending update stops the folder file
            // mid-transfer.
            boolean shouldClose = closeTransfer(FileTransferSession.TransferDirection.DOWNLOAD);
            if (shouldClose)
                return;

            data.getLong(16);
            long chunkSize = data.getLong(24);

            try {
                data.getBytes(32, outputStream, (int)chunkSize);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            transferredBytes += chunkSize;
            LongPacket packet = new LongPacket();
            packet.setHeader(5112, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
            authsend.clear();

        } else if (pkType == 5113) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();

            // Advances the counter seeded at 5110; once it equals the pending count, the
            // completion branch below runs.
            SessionState.incrementRetryCount();

            String downloadedPath = new File(localDir + folderPath, fileName).getPath();
            File savedFile = new File(downloadedPath);
            OMMan.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(savedFile)));
            if (notifyProgress) {
                if (SessionState.getRetryCount() == SessionState.getPendingCount()) {
                    OMMan.getAppContext().getString(R.string.Chat_File_Download_Content);
                    // The intent opens FileExplorerAct in check mode on the folder name stored by
                    // the listing; sessionId is its request code, FLAG_ONE_SHOT lets it be used
                    // once, and FLAG_IMMUTABLE keeps its contents from being changed by the
                    // sender.
                    Intent inte = new Intent(OMMan.getAppContext(), FileExplorerAct.class);
                    inte.putExtra(ExtraKey.IS_CHECK_MODE.name(), true);
                    inte.putExtra(ExtraKey.FOLDER_NAME.name(), SessionState.getSessionKey());
                    PendingIntent.getActivity(OMMan.getAppContext(), sessionId, inte, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    EventBus.getDefault().post(new FileRecord(chatId, folderSessionKey, localDir, 100));
                    SessionState.setConnected(false);
                } else {
                    double retry = SessionState.getRetryCount();
                    double pending = SessionState.getPendingCount();
                    double percent = retry / pending;
                    percent = percent * 100;
                    int current = (int) percent;
                    EventBus.getDefault().post(new FileRecord(chatId, folderSessionKey, localDir, current));
                }
            }
        }
    }

    /**
     * Room profile download into PathConfig's room profile directory; the given key is sent as
     * RoomKey and then replaced by the server's RoomProfileKey.
     */
    public boolean prepareDownloadRoomProfile(long sessionKey) {
        try {
            String profileDir = PathConfig.getRoomProfileDir();
            try {
                File tempFolder = new File(profileDir);
                if (tempFolder.exists() == false) {
                    tempFolder.mkdirs();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                return false;
            }

            this.sessionKey = sessionKey;
            localDir = profileDir;
            transferType = FileTransferSession.TransferType.DOWNLOAD_ROOM_PROFILE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 6010 always requests the thumbnail; the reply names the file, which must be plain, chunks on
     * 6011 are acknowledged without progress, and 6012 posts ConnectEvent with the RoomProfileKey.
     */
    private void handleDownloadRoomProfile(ByteBuf data, int pkType) {
        if (pkType == 1003) {
            JsonWriter json = new JsonWriter();
            json.putLong("RoomKey", sessionKey);
            json.putInt("isThumbnail", 1);
            ShortPacket packet = new ShortPacket();
            packet.setHeader(6010, 0, 0, 0);
            packet.appendBody(json.toJsonString().getBytes());
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 6010) {
            String packetData = readPayloadString(data);
            JsonParser jp = new JsonParser();
            if (!jp.parseObject(packetData)) {
                return;
            }
            LogHelper.logDebug(jp.toString());
            sessionKey = jp.getLong("RoomProfileKey");
            totalSize = jp.getLong("FileSize");
            fileName = jp.getString("FileName");
            try {
                checkPlainName(fileName);
                File file = new File(localDir, fileName);
                // An existing profile file with that name is reused, and opening it without append
                // overwrites its contents.
                if (!file.exists()) {
                    file.createNewFile();
                }
                this.outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            LongPacket packet = new LongPacket();
            packet.setHeader(6011, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 6011) {
            data.getLong(16);
            long chunkSize = data.getLong(24);

            try {
                data.getBytes(32, outputStream, (int)chunkSize);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            LongPacket packet = new LongPacket();
            packet.setHeader(6011, 0, 0, 0, sessionKey, 0);
            ByteBuf authsend = packetCodec.encryptWithSession(packet.getData());
            socket.send(authsend);
        } else if (pkType == 6012) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket.disconnect();

            EventBus.getDefault().post(new ConnectEvent(sessionKey));
        }
    }

    /**
     * Set by the prepare methods; each value except NONE has its own handler in onMessage with its
     * own set of packet types.
     */
    private enum TransferType {
        NONE,
        DOWNLOAD_FILE,
        DOWNLOAD_ROOM_PROFILE,
        DOWNLOAD_FOLDER,
        DOWNLOAD_FOLDER_FILE,
        UPLOAD_LONGCHAT,
        DOWNLOAD_LONGCHAT,
        UPLOAD_FILE,
        UPLOAD_CHATFILE,
        FORWARDING_FILE,
        UPLOAD_MEMBER_PROFILE,
        UPLOAD_ROOM_PROFILE,
        UPLOAD_RESERVE_FILE,
        DOWNLOAD_RESERVE_FILE,
        DOWNLOAD_RESERVE_FOLDER,
        FORWARDING_RESERVE_FILE,
        DOWNLOAD_RESERVE_FOLDER_FILE
    }

    /**
     * Selects the closeTransfer branch: DOWNLOAD acts only while an update is pending, UPLOAD
     * always closes.
     */
    private enum TransferDirection {
        DOWNLOAD,
        UPLOAD
    }
}
