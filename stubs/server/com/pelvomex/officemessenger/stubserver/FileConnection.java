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
 * (2010-2012, reserved 2110-2112), a folder's file list (5010 / 5110) or one of its files (5011-5013 /
 * 5111-5113), a long chat text upload (4000-4004) or download (4010-4012), a profile photo upload
 * (3000-3003) or profile photo downloads (3010-3012, the photo or its thumbnail), a room photo upload (6000-6003)
 * or download (6010-6012), a forwarded file's copy (7000, reserved 7001).
 */
final class FileConnection extends ServerConnection {
    static final int CHUNK = 65500;
    static final int STATUS_NOT_FOUND = 404;
    /** The file server's status for a file past its keeping period. */
    static final int STATUS_EXPIRED = 512;
    /** The longest side of a profile photo's thumbnail (3010 with isThumbnail 1). */
    static final int THUMBNAIL = 120;

    private Company company;
    private Member member;
    private StoredFile upload;
    private ByteArrayOutputStream received;
    private byte[] download;
    private ServerStore.Room photoRoom;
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
                case 2010:
                case 2110:
                case 5011:
                case 5111: {
                    StoredFile file = find(json(packet).getLong("FileSessionKey"));
                    if (file == null || file.expired) {
                        // the reserved transfers have no Expired flag: their expiry is the status code
                        if (protocol == 2010) {
                            sendJson(2010, 0, ChatConnection.obj("Expired", true));
                        } else {
                            sendJson(protocol, STATUS_EXPIRED, new JSONObject());
                        }
                        return;
                    }
                    startDownload(file.bytes, (int) Math.max(0, json(packet).getLong("StartPos")));
                    JSONObject info = ChatConnection.obj("FileSessionKey", file.key, "FileSize", file.size,
                            "OrgFileName", file.name);
                    if (protocol == 5011 || protocol == 5111) {
                        info.put("FolderPath", folderPath(file));
                    }
                    sendJson(protocol, 0, info);
                    break;
                }
                case 5010:
                case 5110: {
                    StoredFile folder = find(json(packet).getLong("FolderSessionKey"));
                    if (folder == null || folder.expired) {
                        if (protocol == 5010) {
                            sendJson(5010, 0, ChatConnection.obj("Expired", true));
                        } else {
                            sendJson(protocol, STATUS_EXPIRED, new JSONObject());
                        }
                        return;
                    }
                    sendJson(protocol, 0, ChatConnection.obj("FolderSessionKey", folder.key, "FolderName", folder.name,
                            "FileKeyList", new org.json.JSONArray(filesUnder(folder.key))));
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
                    startDownload(json(packet).getInt("isThumbnail") == 1 ? thumbnail(owner.profileImage) : owner.profileImage, 0);
                    sendJson(3010, 0, ChatConnection.obj("MemberKey", key, "FileSize", download.length,
                            "FileName", key + ".jpg"));
                    break;
                }
                case 6000:
                case 6001:
                case 6002:
                case 6003:
                case 6010:
                    roomPhoto(protocol, packet);
                    break;
                case 7000:
                case 7001:
                    forward(protocol, json(packet).getLong("FileSessionKey"));
                    break;
                case 2011:
                case 2111:
                case 3011:
                case 4011:
                case 5012:
                case 5112:
                case 6011:
                    nextChunk(protocol, packet.getLong(16));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A room photo: upload 6000 {RoomKey, FileName, FileSize} → {RoomProfileKey}, 6001 start, 6002
     * chunks, 6003 done (the room's members hear 3105); download 6010 {RoomKey} → {RoomProfileKey,
     * FileSize, FileName}, then 6011 chunks up to 6012. Only a member of the room may.
     */
    private void roomPhoto(int protocol, ByteBuf packet) throws JSONException {
        if (protocol == 6000 || protocol == 6010) {
            ServerStore.Room room = company.rooms.get(json(packet).getLong("RoomKey"));
            ServerStore.RoomMember rm = room == null ? null : room.members.get(member.key);
            if (rm == null || !rm.inMember || (protocol == 6010 && room.profileImage == null)) {
                sendJson(protocol, STATUS_NOT_FOUND, new JSONObject());
                return;
            }
            photoRoom = room;
            if (protocol == 6010) {
                startDownload(room.profileImage, 0);
                sendJson(6010, 0, ChatConnection.obj("RoomProfileKey", room.key, "FileSize", download.length,
                        "FileName", String.valueOf(room.key)));
                return;
            }
            received = new ByteArrayOutputStream();
        } else if (protocol == 6002) {
            byte[] chunk = new byte[(int) packet.getLong(24)];
            packet.getBytes(32, chunk);
            received.write(chunk, 0, chunk.length);
        } else if (protocol == 6003) {
            photoRoom.profileImage = received.toByteArray();
            photoRoom.profile = true;
            photoRoom.profileVersion = store.nextVersion();
            ChatConnection.roomChanged(store, company, photoRoom, 3105);
        }
        sendJson(protocol, 0, ChatConnection.obj("RoomProfileKey", photoRoom.key));
    }

    /**
     * Messages area: forwarding 7000 (7001 for a reserved message) {FileSessionKey}. A file or
     * folder the member may read is copied as the member's own under a new key, which the message
     * then names; refused with DiskFull past the policy's FileTransferTotalLimit, as an upload is.
     */
    private void forward(int protocol, long key) throws JSONException {
        StoredFile file = find(key);
        if (file == null || file.expired) {
            sendJson(protocol, STATUS_NOT_FOUND, new JSONObject());
            return;
        }
        long used = 0;
        for (StoredFile f : company.files) {
            used += f.size;
        }
        long limit = company.policy.optLong("FileTransferTotalLimit", 0) * 1024 * 1024;
        if (limit > 0 && used + file.size > limit) {
            sendJson(protocol, 0, ChatConnection.obj("FileSessionKey", 0, "DiskFull", true));
            return;
        }
        sendJson(protocol, 0, ChatConnection.obj("FileSessionKey", copy(file, 0).key, "DiskFull", false));
    }

    private StoredFile copy(StoredFile file, long parent) {
        StoredFile copy = new StoredFile();
        copy.key = store.nextKey();
        copy.owner = member.key;
        copy.name = file.name;
        copy.extension = file.extension;
        copy.size = file.size;
        copy.bytes = file.bytes;
        copy.folder = file.folder;
        copy.docPreview = file.docPreview;
        copy.parent = parent;
        copy.sendDate = ServerStore.now();
        company.files.add(copy);
        for (StoredFile child : new java.util.ArrayList<>(company.files)) {
            if (file.folder && child.parent == file.key) {
                copy(child, copy.key);
            }
        }
        return copy;
    }

    private StoredFile find(long key) {
        for (StoredFile f : company.files) {
            if (f.key == key && (f.owner == member.key || f.receivers.contains(member.key))) {
                return f;
            }
        }
        return null;
    }

    /** Keys of the files (not folders) anywhere under a folder. */
    private List<Long> filesUnder(long folderKey) {
        List<Long> keys = new java.util.ArrayList<>();
        for (StoredFile f : company.files) {
            if (f.parent == folderKey) {
                if (f.folder) {
                    keys.addAll(filesUnder(f.key));
                } else {
                    keys.add(f.key);
                }
            }
        }
        return keys;
    }

    /** Where a folder's file goes below the folder the client downloads into, as a Windows server names it ("\\sub\\"). */
    private String folderPath(StoredFile file) {
        StringBuilder path = new StringBuilder("\\");
        for (StoredFile f = parentOf(file); f != null && parentOf(f) != null; f = parentOf(f)) {
            path.insert(0, "\\" + f.name);
        }
        return path.toString();
    }

    private StoredFile parentOf(StoredFile file) {
        for (StoredFile f : company.files) {
            if (f.key == file.parent) {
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
        ChatConnection.toCompany(company, 1005, ChatConnection.obj("Type", "MemberProfileImage"));
    }

    /** The photo scaled to fit THUMBNAIL pixels, as JPEG; the photo itself when it already fits or is no image this JVM reads. */
    static byte[] thumbnail(byte[] photo) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(photo));
            if (image == null || Math.max(image.getWidth(), image.getHeight()) <= THUMBNAIL) {
                // no image this JVM reads, or one already as small as a thumbnail
                return photo;
            }
            double scale = Math.min(1, (double) THUMBNAIL / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            java.awt.image.BufferedImage small = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            small.createGraphics().drawImage(image.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return photo;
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
