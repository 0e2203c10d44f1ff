package com.pelvomex.officemessenger.stubserver;

import app.common.JsonParser;

import com.pelvomex.officemessenger.stubserver.ServerStore.Company;
import com.pelvomex.officemessenger.stubserver.ServerStore.Member;
import com.pelvomex.officemessenger.stubserver.ServerStore.Session;
import com.pelvomex.officemessenger.stubserver.ServerStore.StoredFile;
import com.pelvomex.officemessenger.sync.ServerPackets;

import io.netty.buffer.ByteBuf;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * File-server side of one transfer connection: 1002 {UUID} is checked against the chat server's
 * sessions and answered with 1003 {Heartbeat}; then a file upload (2000-2004), a file download
 * (2010-2012), a long chat text upload (4000-4004) or download (4010-4012), a profile photo upload
 * (3000-3003) or profile photo downloads (3010-3012).
 */
final class FileConnection extends ServerConnection {
    static final int CHUNK = 65500;
    static final int STATUS_NOT_FOUND = 404;

    private Company company;
    private Member member;
    private StoredFile upload;
    private ByteArrayOutputStream received;
    private byte[] download;
    private int position;

    FileConnection(ServerStore store) {
        super(store);
    }

    @Override
    void onPacket(int protocol, ByteBuf packet) throws JSONException {
        synchronized (store) {
            if (protocol == 1002) {
                Session session = store.sessions.get(json(packet).getString("UUID"));
                if (session == null) {
                    sendJson(1003, 1, new JSONObject());
                    context.close();
                    return;
                }
                company = store.companies.get(session.companyKey);
                member = company.accounts.get(session.memberKey);
                sendJson(1003, 0, ChatConnection.obj("Heartbeat", HEARTBEAT_SECONDS));
                return;
            }
            if (member == null) {
                context.close();
                return;
            }
            switch (protocol) {
                case 2000:
                case 3000:
                case 4000: {
                    JsonParser p = json(packet);
                    upload = new StoredFile();
                    upload.key = store.nextKey();
                    upload.owner = member.key;
                    upload.name = p.getString("FileName");
                    int dot = upload.name.lastIndexOf('.');
                    upload.extension = dot < 0 ? "" : upload.name.substring(dot + 1);
                    upload.size = p.getLong("FileSize");
                    upload.longChat = protocol == 4000;
                    received = new ByteArrayOutputStream();
                    // the company's files may not pass its policy's FileTransferTotalLimit (MB)
                    long used = upload.size;
                    for (StoredFile f : company.files) {
                        used += f.size;
                    }
                    long limit = company.policy.optLong("FileTransferTotalLimit", 0) * 1024 * 1024;
                    sendJson(protocol, 0, ChatConnection.obj("FileSessionKey", upload.key, "DiskFull", limit > 0 && used > limit));
                    break;
                }
                case 2002:
                case 3001:
                case 4002:
                    if (upload == null) {
                        sendJson(protocol, STATUS_NOT_FOUND, new JSONObject());
                    } else {
                        sendJson(protocol, 0, ChatConnection.obj("FileSessionKey", upload.key));
                    }
                    break;
                case 2003:
                case 3002:
                case 4003: {
                    int length = (int) packet.getLong(24);
                    byte[] chunk = new byte[length];
                    packet.getBytes(32, chunk);
                    received.write(chunk, 0, length);
                    sendJson(protocol, 0, ChatConnection.obj("FileSessionKey", upload.key, "Size", received.size()));
                    break;
                }
                case 2004:
                case 4004:
                    finishUpload();
                    sendJson(protocol, 0, ChatConnection.obj("FileSessionKey", upload.key));
                    upload = null;
                    break;
                case 3003:
                    finishProfile();
                    sendJson(3003, 0, ChatConnection.obj("FileSessionKey", 0));
                    upload = null;
                    break;
                case 2010: {
                    StoredFile file = find(json(packet).getLong("FileSessionKey"));
                    if (file == null) {
                        sendJson(2010, 0, ChatConnection.obj("Expired", true));
                        return;
                    }
                    startDownload(file.bytes, (int) Math.max(0, json(packet).getLong("StartPos")));
                    sendJson(2010, 0, ChatConnection.obj("FileSessionKey", file.key, "FileSize", file.size,
                            "OrgFileName", file.name));
                    break;
                }
                case 4010: {
                    long chatKey = json(packet).getLong("ChatKey");
                    StoredFile file = null;
                    for (ServerStore.Room room : company.rooms.values()) {
                        if (room.longChats.containsKey(chatKey)) {
                            file = find(room.longChats.get(chatKey));
                        }
                    }
                    if (file == null) {
                        sendJson(4010, STATUS_NOT_FOUND, new JSONObject());
                        return;
                    }
                    startDownload(file.bytes, 0);
                    sendJson(4010, 0, ChatConnection.obj("FileSessionKey", file.key, "FileSize", file.size));
                    break;
                }
                case 3010: {
                    long key = json(packet).getLong("MemberKey");
                    Member owner = company.accounts.get(key);
                    if (owner == null || owner.profileImage == null) {
                        sendJson(3010, STATUS_NOT_FOUND, new JSONObject());
                        return;
                    }
                    startDownload(owner.profileImage, 0);
                    sendJson(3010, 0, ChatConnection.obj("MemberKey", key, "FileSize", download.length,
                            "FileName", key + ".jpg"));
                    break;
                }
                case 2011:
                case 3011:
                case 4011:
                    nextChunk(protocol, packet.getLong(16));
                    break;
                default:
                    break;
            }
        }
    }

    private StoredFile find(long key) {
        for (StoredFile f : company.files) {
            if (f.key == key && (f.owner == member.key || f.receivers.contains(member.key))) {
                return f;
            }
        }
        return null;
    }

    private void finishUpload() {
        upload.bytes = received.toByteArray();
        upload.size = upload.bytes.length;
        upload.sendDate = ServerStore.now();
        company.files.add(upload);
    }

    /** The member's photo; the member row shows Profile and every online member hears 1005. */
    private void finishProfile() throws JSONException {
        member.profileImage = received.toByteArray();
        member.profileVersion = store.nextVersion();
        JSONObject row = new JSONObject(company.members.rows.get(member.key).data.toString());
        row.put("Profile", true);
        company.members.put(member.key, row);
        for (List<ChatConnection> connections : company.online.values()) {
            for (ChatConnection connection : connections) {
                connection.sendJson(1005, 0, ChatConnection.obj("Type", "MemberProfileImage"));
            }
        }
    }

    private void startDownload(byte[] bytes, int from) {
        download = bytes;
        position = Math.min(from, bytes.length);
    }

    /** Each chunk request gets the next chunk, or the end opcode (one above) when all is sent. */
    private void nextChunk(int protocol, long key) {
        if (download == null || position >= download.length) {
            sendJson(protocol + 1, 0, new JSONObject());
            download = null;
            return;
        }
        byte[] chunk = Arrays.copyOfRange(download, position, Math.min(download.length, position + CHUNK));
        position += chunk.length;
        send(ServerPackets.longPacket(protocol, 0, key, chunk));
    }
}
