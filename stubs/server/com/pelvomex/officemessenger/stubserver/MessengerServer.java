package com.pelvomex.officemessenger.stubserver;

import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.stubserver.ServerStore.Company;
import com.pelvomex.officemessenger.stubserver.ServerStore.Member;
import com.pelvomex.officemessenger.stubserver.ServerStore.Room;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the company's messenger server, which can't be had: written from the client's code
 * alone (LoginTask, SyncTask, FileTransferSession, ProfileImageDownloader and the packet classes).
 * It serves, on loopback only:
 * <ul>
 * <li>HTTP: POST /app/auth/login, checked against its members, answering with its own chat and
 * file server address; POST /api/member/changepassword;</li>
 * <li>the chat server (TCP): key exchange, 1002 login → 1003 + 1004, the requests of the
 * client's login sync chain, from its store, the login notice (6200), logout (9001) and forced
 * logout (9002); the rooms' create, join, leave, notification, rename and photo requests (3100-3110)
 * and video meetings (10011 / 10013), pushed to the rooms' other members;</li>
 * <li>the file server (TCP): the same key exchange, the chat session's UUID, file, profile
 * photo and room photo transfers;</li>
 * <li>HTTP GET /Emoticon/common/{Category}.zip: the emoticon sets of the 2302 sync.</li>
 * <li>HTTP for a notification's actions: POST /api/notification/send (a reply, kept as a chat or a
 * message), /api/notification/read (kept as read); POST /app/log/dumplog (the client's diagnostic
 * logs, kept as sent).</li>
 * </ul>
 * Its data comes from a JSON file (stubs/server/data.json) and lives in memory:
 * {@code {"Companies": [{CompanyKey, CompanyCode, Policy {the 2201 fields}, MinVersion, LatestVersion, DownloadURL,
 * NoticePopup {Title, Contents}, Groups [...], Ranks [...],
 * Roles [...], Members [{MemberKey, MemberID, Password (plain), ResetPassword, ProfileImage (base64 of a photo), MemberName, ...}], Relations [...],
 * MyLists [{MyListKey, MemberKey, MyListName, Position, Groups [...], Relations [...]}],
 * Rooms [{RoomKey, RoomType, RoomName, Members [memberKeys], Chats [{MemberKey, Contents, LogType}]}],
 * Messages [{MemberKey, ReceiveMembers [...], Contents, Type}], Notices [{Title, Contents, CreateDate}],
 * Notes [{MemberKey, Title, Contents, UpdateDate, Files [{FileName, Text}]}],
 * Emoticons [{Category, Info [...], Position}]}]}}; rows carry the fields the client reads for them.
 * Run: {@code --http PORT --chat PORT --file PORT --data FILE} (0 = any free port).
 */
public final class MessengerServer {
    private static final String HOST = "127.0.0.1";

    private final ServerStore store;
    private final List<Map<String, String>> logs = new ArrayList<>();
    private HttpServer http;
    private EventLoopGroup group;
    private Channel chatChannel;
    private Channel fileChannel;

    private MessengerServer(ServerStore store) {
        this.store = store;
    }

    /** The bound ports. */
    public static final class Ports {
        public final int http;
        public final int chat;
        public final int file;

        Ports(int http, int chat, int file) {
            this.http = http;
            this.chat = chat;
            this.file = file;
        }
    }

    private static MessengerServer running;

    /** Starts the three listeners on loopback (port 0 = a free one); the ports actually bound. */
    public static synchronized Ports start(int httpPort, int chatPort, int filePort, String dataFile) throws Exception {
        stop();
        ServerStore.clockAhead = 0;
        MessengerServer server = new MessengerServer(
                ServerStore.load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        Ports ports = server.listen(httpPort, chatPort, filePort);
        running = server;
        return ports;
    }

    /** All three on free ports. */
    public static Ports start(String dataFile) throws Exception {
        return start(0, 0, 0, dataFile);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.chatChannel.close().syncUninterruptibly();
            running.fileChannel.close().syncUninterruptibly();
            running.group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
            running = null;
        }
    }

    /** The stand-in's clock moves on by so many seconds, as if that time had passed. */
    public static synchronized void passTime(long seconds) {
        ServerStore.clockAhead += seconds;
    }

    /** How many requests of this protocol the chat server has had since it started. */
    public static synchronized int requests(int protocol) {
        synchronized (running.store) {
            return running.store.requests.getOrDefault(protocol, 0);
        }
    }

    /** Sends a packet unasked to every chat connection of a member, as the server's pushes go. */
    public static synchronized void send(long memberKey, int protocol, int status, JSONObject body) {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                for (ChatConnection connection : c.online.getOrDefault(memberKey, new java.util.ArrayList<>())) {
                    connection.sendJson(protocol, status, body);
                }
            }
        }
    }

    /** A member sends a text chat into a room from elsewhere: stored as his 3210 is, pushed to the room's members. */
    public static synchronized void chat(long memberKey, long roomKey, String text) throws Exception {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                ServerStore.Room room = c.rooms.get(roomKey);
                if (room != null) {
                    ChatConnection.pushChat(running.store, c, room,
                            running.store.addChat(room, memberKey, text, 1, 0, ServerStore.now() * 1000, null));
                }
            }
        }
    }

    /**
     * The company posts a notice (as its administrator does, outside the client): kept with the others, and pushed
     * as 6100 to every member online.
     */
    public static synchronized long postNotice(long companyKey, String title, String contents) throws org.json.JSONException {
        synchronized (running.store) {
            Company c = running.store.companies.get(companyKey);
            ServerStore.Notice notice = new ServerStore.Notice();
            notice.key = running.store.nextKey();
            notice.title = title;
            notice.contents = contents;
            notice.createDate = ServerStore.now();
            notice.version = running.store.nextVersion();
            c.notices.add(notice);
            JSONObject push = ChatConnection.obj("NoticeKey", notice.key, "Title", title, "Contents", contents,
                    "AttachFile", false, "CreateDate", notice.createDate, "NoticeVersion", notice.version);
            ChatConnection.toCompany(c, 6100, push);
            return notice.key;
        }
    }

    /** The company deletes a notice by its title: it goes from the store, and 6102 tells every member online. */
    public static synchronized void removeNotice(long companyKey, String title) throws org.json.JSONException {
        synchronized (running.store) {
            Company c = running.store.companies.get(companyKey);
            for (ServerStore.Notice notice : new ArrayList<>(c.notices)) {
                if (notice.title.equals(title)) {
                    c.notices.remove(notice);
                    long version = running.store.nextVersion();
                    c.removedNotices.add(new ServerStore.Versioned<>(version, notice.key));
                    JSONObject push = ChatConnection.obj("NoticeKey", notice.key, "NoticeVersion", version);
                    ChatConnection.toCompany(c, 6102, push);
                }
            }
        }
    }

    /**
     * The company changes a notice (found by its title) as its administrator would: kept, and every member online
     * hears the notice table's change (6000, the changed notice under Insert).
     */
    public static synchronized void changeNotice(long companyKey, String title, String newTitle, String contents) throws org.json.JSONException {
        synchronized (running.store) {
            Company c = running.store.companies.get(companyKey);
            for (ServerStore.Notice notice : c.notices) {
                if (notice.title.equals(title)) {
                    notice.title = newTitle;
                    notice.contents = contents;
                    long version = running.store.nextVersion();
                    notice.version = version;
                    JSONObject push = ChatConnection.obj("CurrentVersion", version, "LastVersion", version, "Delete", new org.json.JSONArray(),
                            "Insert", new org.json.JSONArray().put(ChatConnection.noticeRow(notice)));
                    ChatConnection.toCompany(c, 6000, push);
                }
            }
        }
    }

    /** The company changes a member policy setting (as its administrator would): every member online hears 1005 MemberPolicy. */
    public static synchronized void changePolicy(long companyKey, String name, Object value) throws org.json.JSONException {
        synchronized (running.store) {
            Company c = running.store.companies.get(companyKey);
            c.policy.put(name, value);
            ChatConnection.toCompany(c, 1005, ChatConnection.obj("Type", "MemberPolicy"));
        }
    }

    /**
     * The company changes a field of a member's organization row (as its administrator would): kept, and every member
     * online hears 1005 Organization with the organization's versions.
     */
    public static synchronized void changeMember(long companyKey, long memberKey, String name, Object value) throws org.json.JSONException {
        synchronized (running.store) {
            Company c = running.store.companies.get(companyKey);
            c.members.put(memberKey, new JSONObject(c.members.rows.get(memberKey).data.toString()).put(name, value));
            JSONObject push = ChatConnection.obj("Type", "Organization", "OrganizationGroupVersion", c.groups.version(),
                    "OrganizationMemberVersion", c.members.version(), "OrganizationRankVersion", c.ranks.version(),
                    "OrganizationRoleVersion", c.roles.version(), "OrganizationRelationVersion", c.relations.version());
            ChatConnection.toCompany(c, 1005, push);
        }
    }

    /** A member removes one of his lists (my lists) on another device: gone at his next sync, and his devices online hear it (2102). */
    public static synchronized void removeMyList(long memberKey, long listKey) {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                for (ServerStore.MyList list : c.myLists) {
                    if (list.owner == memberKey && list.key == listKey) {
                        list.deleted = true;
                        list.version = running.store.nextVersion();
                        ChatConnection.push(c, memberKey, 2102, ChatConnection.obj("MyListKey", listKey));
                    }
                }
            }
        }
    }

    /** The diagnostic logs received on /app/log/dumplog, each as its form. */
    public static synchronized List<Map<String, String>> logs() {
        return new ArrayList<>(running.logs);
    }

    /** The names of the files a member uploaded, as the stand-in keeps them with their bytes. */
    public static synchronized List<String> uploads(long owner) {
        List<String> out = new ArrayList<>();
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                for (ServerStore.StoredFile f : c.files) {
                    if (f.owner == owner && f.bytes != null) {
                        out.add(f.name + ":" + new String(f.bytes, StandardCharsets.UTF_8));
                    }
                }
            }
        }
        return out;
    }

    /** The newest chat the stand-in keeps for a room (null when none). */
    public static synchronized JSONObject lastChat(long roomKey) {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                Room room = c.rooms.get(roomKey);
                if (room != null && !room.chats.isEmpty()) {
                    return room.chats.lastEntry().getValue();
                }
            }
            return null;
        }
    }

    /** The messages a member received from a sender, oldest first, each as its key, ':' and its contents. */
    public static synchronized List<String> messages(long sender, long receiver) {
        List<String> out = new ArrayList<>();
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                for (ServerStore.Message m : c.messages) {
                    if (m.sender == sender && m.receivers.contains(receiver)) {
                        out.add(m.key + ":" + m.contents);
                    }
                }
            }
        }
        return out;
    }

    /** Whether the stand-in keeps a message as read by a member, or a room as read up to a chat. */
    public static synchronized boolean isRead(long memberKey, long roomKey, long key) {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                Room room = c.rooms.get(roomKey);
                if (room != null && room.members.containsKey(memberKey)) {
                    return room.members.get(memberKey).lastReadChatKey >= key;
                }
                for (ServerStore.Message m : c.messages) {
                    if (roomKey == 0 && m.key == key) {
                        return m.read.containsKey(memberKey);
                    }
                }
            }
            return false;
        }
    }

    /** The push token a member's device registered last (8100), null when none. */
    public static synchronized String pushToken(long memberKey) {
        synchronized (running.store) {
            String token = null;
            for (Company c : running.store.companies.values()) {
                Member m = c.accounts.get(memberKey);
                for (JSONObject device : m == null ? new ArrayList<JSONObject>() : m.devices.values()) {
                    token = device.optString("Token", null);
                }
            }
            return token;
        }
    }

    /** A member reads a room from elsewhere up to its newest chat: his read position moves and the members hear it. */
    public static synchronized void read(long memberKey, long roomKey) {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                ServerStore.Room room = c.rooms.get(roomKey);
                if (room != null && !room.chats.isEmpty()) {
                    ChatConnection.pushRead(running.store, c, room, room.members.get(memberKey), room.chats.lastKey());
                }
            }
        }
    }

    /** A member's chat-server request from elsewhere (another device): answered from the store, pushed to the members online. */
    public static synchronized void request(long memberKey, int protocol, JSONObject body) throws Exception {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                if (c.accounts.containsKey(memberKey)) {
                    ChatConnection.requestElsewhere(running.store, c, c.accounts.get(memberKey), protocol, body);
                }
            }
        }
    }

    /** A copy of what the server keeps of a member's device (its login and its 8100 notification settings). */
    public static synchronized JSONObject device(long memberKey, String clientUuid) {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                Member member = c.accounts.get(memberKey);
                if (member != null && member.devices.containsKey(clientUuid)) {
                    try {
                        return new JSONObject(member.devices.get(clientUuid).toString());
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return new JSONObject();
        }
    }

    /** Another device of the member logs this one out (as its 8301 does). */
    public static synchronized void logOutDevice(long memberKey, String clientUuid) {
        synchronized (running.store) {
            for (Company c : running.store.companies.values()) {
                if (c.accounts.containsKey(memberKey)) {
                    ChatConnection.logOutDevice(c, c.accounts.get(memberKey), clientUuid);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        Ports ports = start(Integer.parseInt(options.getOrDefault("--http", "0")),
                Integer.parseInt(options.getOrDefault("--chat", "0")),
                Integer.parseInt(options.getOrDefault("--file", "0")),
                options.getOrDefault("--data", "stubs/server/data.json"));
        System.out.println("messenger stand-in: http " + HOST + ":" + ports.http + "  chat " + HOST + ":" + ports.chat
                + "  file " + HOST + ":" + ports.file);
    }

    private Ports listen(int httpPort, int chatPort, int filePort) throws Exception {
        group = new NioEventLoopGroup(2);
        chatChannel = bind(chatPort, store -> new ChatConnection(store));
        fileChannel = bind(filePort, store -> new FileConnection(store));
        int chat = ((InetSocketAddress) chatChannel.localAddress()).getPort();
        int file = ((InetSocketAddress) fileChannel.localAddress()).getPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 0);
        http.createContext("/app/auth/login", exchange -> login(exchange, chat, file));
        http.createContext("/api/member/changepassword", this::changePassword);
        http.createContext("/api/pdfviewer/viewer.html", this::docViewer);
        http.createContext("/app/custombutton/", this::customButtonIcon);
        http.createContext("/web/privacy/", this::privacyPolicy);
        http.createContext("/Emoticon/common/", this::emoticonSet);
        http.createContext("/api/notification/send", exchange -> answerJson(exchange, this::notificationReply));
        http.createContext("/api/notification/read", exchange -> answerJson(exchange, this::notificationRead));
        http.createContext("/app/log/dumplog", exchange -> answer(exchange, form -> {
            logs.add(form);
            return ChatConnection.obj("Result", true);
        }));
        http.createContext("/app/notice/get", this::noticeBody);
        http.createContext("/approval/", this::approval);
        http.start();
        store.meetingBase = "http://" + HOST + ":" + http.getAddress().getPort() + "/meeting/";
        return new Ports(http.getAddress().getPort(), chat, file);
    }

    private Channel bind(int port, Function<ServerStore, ChannelHandler> handler) throws InterruptedException {
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                // the client's frames: a 4-byte big-endian length, then that many bytes
                ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4), handler.apply(store));
            }
        });
        return bootstrap.bind(HOST, port).sync().channel();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    /** POST /app/auth/login: the form LoginTask sends (its values are not URL-encoded). */
    private void login(HttpExchange exchange, int chatPort, int filePort) throws IOException {
        answer(exchange, form -> checkLogin(form, chatPort, filePort));
    }

    /**
     * POST /api/member/changepassword (PasswordChangeTask): the member's new password, as its
     * SHA-256 hex and sealed with the default key. The member's sessions are logged out (9002 type 4).
     */
    private void changePassword(HttpExchange exchange) throws IOException {
        answer(exchange, form -> {
            Company company = companyByCode(form.getOrDefault("CompanyCode", ""));
            Member member = company == null ? null : company.memberById(form.getOrDefault("MemberID", ""));
            String password = CryptoHelper.decryptStringWithDefaultKey(form.getOrDefault("AESPassword", ""));
            if (member == null) {
                return ChatConnection.obj("Result", false, "ErrorMessage", "Unknown company code or member ID");
            }
            if (password == null || password.isEmpty() || !ServerStore.hash(password).equalsIgnoreCase(form.get("Password"))) {
                return ChatConnection.obj("Result", false, "ErrorMessage", "The password could not be read");
            }
            member.password = password;
            member.resetPassword = false;
            member.failedLogins = 0;
            for (ChatConnection connection : company.online.getOrDefault(member.key, new java.util.ArrayList<>())) {
                connection.sendJson(9002, 0, ChatConnection.obj("Type", 4));
            }
            return ChatConnection.obj("Result", true);
        });
    }

    /**
     * Files area. GET /api/pdfviewer/viewer.html?CompanyCode&MemberID&DocPreviewKey&LanguageCode (DocPreViewAct):
     * the page of the file a 10030 preview key was given for, to that member; 404 for any other key.
     */
    private void docViewer(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        String page = null;
        synchronized (store) {
            ServerStore.StoredFile file = store.previews.get(query.getOrDefault("DocPreviewKey", ""));
            Company company = companyByCode(query.getOrDefault("CompanyCode", ""));
            Member member = company == null ? null : company.memberById(query.getOrDefault("MemberID", ""));
            if (file != null && member != null && (file.owner == member.key || file.receivers.contains(member.key))) {
                page = "<html><head><title>" + file.name + "</title></head><body><pre>"
                        + new String(file.bytes, StandardCharsets.UTF_8) + "</pre></body></html>";
            }
        }
        byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // More tab and settings

    /** GET paths served, by path. */
    private final Map<String, Integer> served = new HashMap<>();

    /** How many times the HTTP server has served this path since it started. */
    public static synchronized int served(String path) {
        synchronized (running.store) {
            return running.served.getOrDefault(path, 0);
        }
    }

    /** GET /app/custombutton/{CompanyKey}/{Index}/mobile.png: a custom button's icon. */
    private void customButtonIcon(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] icon = null;
        synchronized (store) {
            served.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            Company company = parts.length == 6 && parts[3].matches("\\d+") ? store.companies.get(Long.parseLong(parts[3])) : null;
            if (company != null && parts[4].matches("\\d+") && "mobile.png".equals(parts[5])) {
                icon = company.buttonIcons.get(Long.parseLong(parts[4]));
            }
        }
        serve(exchange, icon, "image/png");
    }

    /** GET /web/privacy/privacy_protect_policy_{lang}.html: the policy page in that language. */
    private void privacyPolicy(HttpExchange exchange) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/web/privacy/privacy_protect_policy_(\\w+)\\.html")
                .matcher(exchange.getRequestURI().getPath());
        String page;
        synchronized (store) {
            page = m.matches() ? store.privacyPolicies.get(m.group(1)) : null;
        }
        serve(exchange, page == null ? null : page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A GET answer: the bytes, or 404 when there are none. */
    private static void serve(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * GET /Emoticon/common/{Category}.zip (EmoticonDownloadTask, its host a setting): the set the
     * 2302 sync names, as {Category}/{key}.png for each key of its Info and the tab icons
     * {Category}/{Category}_on.png and _off.png (one plain square each).
     */
    private void emoticonSet(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/Emoticon/common/".length());
        ServerStore.Row set = null;
        synchronized (store) {
            for (Company c : store.companies.values()) {
                for (ServerStore.Row row : c.emoticons.rows.values()) {
                    if (!row.deleted && name.equals(row.key + ".zip")) {
                        set = row;
                    }
                }
            }
        }
        if (set == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry(set.key + "/"));
            java.util.List<String> files = new java.util.ArrayList<>();
            files.add(set.key + "_on");
            files.add(set.key + "_off");
            for (long key : ServerStore.longs(set.data.optJSONArray("Info"))) {
                files.add(String.valueOf(key));
            }
            for (String file : files) {
                out.putNextEntry(new java.util.zip.ZipEntry(set.key + "/" + file + ".png"));
                out.write(png.toByteArray());
            }
        }
        exchange.sendResponseHeaders(200, zip.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip.toByteArray());
        }
    }

    /**
     * POST /app/notice/get (NoticeViewAct's ContentLoadTask): the notice's HTML as it is, for a
     * member whose Password is the SHA-256 hex of the password; otherwise the failure JSON.
     */
    private void noticeBody(HttpExchange exchange) throws IOException {
        String html = null;
        Map<String, String> form = form(readAll(exchange.getRequestBody()));
        synchronized (store) {
            Company company = store.companies.get(parseLong(form.get("CompanyKey")));
            Member member = company == null ? null : company.accounts.get(parseLong(form.get("MemberKey")));
            if (member != null && ServerStore.hash(member.password).equalsIgnoreCase(form.get("Password"))) {
                for (ServerStore.Notice notice : company.notices) {
                    if (notice.key == parseLong(form.get("NoticeKey"))) {
                        html = notice.contents;
                    }
                }
            }
        }
        byte[] body = (html != null ? html : ChatConnection.obj("Result", false, "ErrorMessage", "No such notice").toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", html != null ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(html != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static long parseLong(String value) {
        return value != null && value.matches("\\d+") ? Long.parseLong(value) : -1;
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, JSONObject> handler) throws IOException {
        JSONObject reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = ChatConnection.obj("Result", false, "ErrorMessage", "POST only", "ErrorType", 0);
        } else {
            Map<String, String> form = form(readAll(exchange.getRequestBody()));
            synchronized (store) {
                reply = handler.apply(form);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Company companyByCode(String code) {
        for (Company c : store.companies.values()) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject checkLogin(Map<String, String> form, int chatPort, int filePort) {
        Company company = companyByCode(form.getOrDefault("CompanyCode", ""));
        String clientVersion = form.getOrDefault("ClientVersion", "");
        if (company != null && olderThan(clientVersion, company.minVersion)) {
            JSONObject update = failure("This version can no longer log in; please update", 0, 0);
            return put(put(update, "Update", true), "DownloadURL", company.downloadUrl);
        }
        Member member = company == null ? null : company.memberById(form.getOrDefault("MemberID", ""));
        if (member == null) {
            return failure("Unknown company code or member ID", 3, 0);
        }
        if (!passwordMatches(member, form)) {
            member.failedLogins++;
            return failure("Wrong password", 4, member.failedLogins);
        }
        member.failedLogins = 0;
        if (member.resetPassword) {
            return put(failure("The password must be changed", 0, 0), "ResetPassword", true);
        }
        return ChatConnection.obj("Result", true, "ChatServerHost", HOST, "ChatServerPort", chatPort,
                "FileServerHost", HOST, "FileServerPort", filePort, "LowVersion", olderThan(clientVersion, company.latestVersion),
                "CurrentVersion", company.latestVersion.isEmpty() ? clientVersion : company.latestVersion,
                "DownloadURL", company.downloadUrl, "CompanyCode", company.code);
    }

    // ---------------------------------------------------------------------------------------------
    // a notification's reply and read actions (SendNotificationTask, MarkNotificationReadTask)

    /**
     * POST /api/notification/send: Type "Chat" puts Contents into RoomKey as the member's chat (pushed to the
     * room's members online as a sent chat is); Type "Message" answers ResponseMessageKey, to its sender ("Reply") or to its
     * sender and other receivers ("ReplyAll").
     */
    private JSONObject notificationReply(JSONObject in) {
        Company company = store.companies.get(in.optLong("CompanyKey"));
        Member member = company == null ? null : company.accounts.get(in.optLong("MemberKey"));
        String contents = in.optString("Contents", "");
        if (member == null || contents.isEmpty()) {
            return ChatConnection.obj("Result", false, "Message", "Unknown member or empty reply");
        }
        if ("Chat".equals(in.optString("Type"))) {
            Room room = company.rooms.get(in.optLong("RoomKey"));
            if (room == null || room.members.get(member.key) == null || !room.members.get(member.key).inMember) {
                return ChatConnection.obj("Result", false, "Message", "Not a member of the room");
            }
            try {
                ChatConnection.pushChat(store, company, room, store.addChat(room, member.key, contents, 1, 0, ServerStore.now() * 1000, null));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return ChatConnection.obj("Result", true);
        }
        for (ServerStore.Message m : company.messages) {
            if ("Message".equals(in.optString("Type")) && m.key == in.optLong("ResponseMessageKey") && m.receivers.contains(member.key)) {
                List<Long> to = new ArrayList<>();
                to.add(m.sender);
                for (long receiver : "ReplyAll".equals(in.optString("ResponseType")) ? m.receivers : new ArrayList<Long>()) {
                    if (receiver != member.key && !to.contains(receiver)) {
                        to.add(receiver);
                    }
                }
                store.addMessage(company, member.key, to, contents, 0, false, ServerStore.now());
                return ChatConnection.obj("Result", true);
            }
        }
        return ChatConnection.obj("Result", false, "Message", "No such message");
    }

    /** POST /api/notification/read: Type "Chat" moves the member's read point in RoomKey to ChatKey; "Message" reads MessageKey. */
    private JSONObject notificationRead(JSONObject in) {
        Company company = store.companies.get(in.optLong("CompanyKey"));
        long me = in.optLong("MemberKey");
        Room room = company == null ? null : company.rooms.get(in.optLong("RoomKey"));
        if ("Chat".equals(in.optString("Type")) && room != null && room.members.containsKey(me)) {
            ServerStore.RoomMember rm = room.members.get(me);
            rm.lastReadChatKey = Math.max(rm.lastReadChatKey, in.optLong("ChatKey"));
            return ChatConnection.obj("Result", true);
        }
        for (ServerStore.Message m : company == null ? new ArrayList<ServerStore.Message>() : company.messages) {
            if ("Message".equals(in.optString("Type")) && m.key == in.optLong("MessageKey") && m.receivers.contains(me)) {
                m.read.putIfAbsent(me, ServerStore.now());
                return ChatConnection.obj("Result", true);
            }
        }
        return ChatConnection.obj("Result", false, "Message", "Nothing to mark read");
    }

    /** Like answer, for a JSON body. */
    private void answerJson(HttpExchange exchange, Function<JSONObject, JSONObject> handler) throws IOException {
        JSONObject reply;
        try {
            JSONObject in = new JSONObject(readAll(exchange.getRequestBody()));
            synchronized (store) {
                reply = handler.apply(in);
            }
        } catch (org.json.JSONException e) {
            reply = ChatConnection.obj("Result", false, "Message", "Not JSON");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Dotted versions compared number by number; an empty bound holds no client back. */
    static boolean olderThan(String version, String bound) {
        String[] a = version.split("\\.");
        String[] b = bound.split("\\.");
        for (int i = 0; !bound.isEmpty() && i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static JSONObject put(JSONObject o, String name, Object value) {
        try {
            return o.put(name, value);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Password is the SHA-256 hex of the password, AESPassword the same password sealed with the default key. */
    private static boolean passwordMatches(Member member, Map<String, String> form) {
        String hash = form.get("Password");
        String sealed = form.get("AESPassword");
        if (hash == null && sealed == null) {
            return false;
        }
        return (hash == null || ServerStore.hash(member.password).equalsIgnoreCase(hash))
                && (sealed == null || member.password.equals(CryptoHelper.decryptStringWithDefaultKey(sealed)));
    }

    /** The failure fields LoginTask reads; ErrorType 3 = identify fail, 4 = password fail. */
    private static JSONObject failure(String message, int errorType, int failedCount) {
        return ChatConnection.obj("Result", false, "Update", false, "ErrorMessage", message, "DownloadURL", "",
                "ResetPassword", false, "LoginLock", false, "PasswordLockTime", 0, "PasswordLockCount", failedCount,
                "LoginLockTime", 0, "ErrorType", errorType);
    }

    // ---------------------------------------------------------------------------------------------
    // messages: the approval server's paths that approval messages name (their contents' URL)

    /**
     * POST /approval/...: KeeperApprovalTask reads a request (Key, ApprovalType): its page, whether it
     * needs the approver's password, ApprovalKey 1 once decided; ApprovalRequestTask decides it
     * (Approval 1 agree, 2 reject with the cause in Message; Password when asked).
     */
    private void approval(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        answer(exchange, form -> {
            for (Company c : store.companies.values()) {
                Member member = c.accounts.get(Long.parseLong(form.getOrDefault("MemberKey", "0")));
                for (ServerStore.Message m : c.messages) {
                    JSONObject request = m.approval == null ? null : object(m.contents);
                    if (request == null || member == null || !m.receivedBy(member.key) || !path.equals(request.optString("URL"))
                            || !request.optString("Key").equals(form.get("Key"))) {
                        continue;
                    }
                    if (!form.containsKey("Approval")) {
                        return ChatConnection.obj("Result", true, "Contents", m.approval.optString("Contents"),
                                "Password", m.approval.optBoolean("Password"), "ApprovalKey", m.approval.has("Decision") ? 1 : 0);
                    }
                    if (m.approval.has("Decision")) {
                        return ChatConnection.obj("Result", false, "ErrorMessage", "This request has already been decided");
                    }
                    if (m.approval.optBoolean("Password") && !member.password.equals(form.get("Password"))) {
                        return ChatConnection.obj("Result", false, "ErrorMessage", "Wrong password");
                    }
                    put(m.approval, "Decision", Integer.parseInt(form.get("Approval")));
                    put(m.approval, "Cause", form.getOrDefault("Message", ""));
                    return ChatConnection.obj("Result", true);
                }
            }
            return ChatConnection.obj("Result", false, "ErrorMessage", "Unknown approval request");
        });
    }

    private static String decode(String value) {
        try {
            return java.net.URLDecoder.decode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** The JSON object the text holds, or null. */
    private static JSONObject object(String text) {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
