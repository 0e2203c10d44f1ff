/*
 * Singleton that runs file-server transfers away from the caller's thread. Each public method
 * builds a new FileTransferSession, points it at the file server host and port held in
 * SessionState, calls one prepare method to choose the transfer, and submits the session to one of
 * three pools. uploadExecutor takes chat uploads and long text, networkExecutor takes the
 * downloads that resetNetworkExecutor can abort, and fileExecutor takes the other downloads,
 * forwards and uploads. Prepare must come before submit, because the pool may start the session at
 * once.
 */
package com.pelvomex.officemessenger.sync;

import app.common.LogHelper;

import com.pelvomex.officemessenger.projectlib.SessionState;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance;
    /**
     * With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor never grows past its core size,
     * because the queue never reports full. This pool therefore runs at most 2 sessions at once,
     * and the rest wait in submission order.
     */
    private final ExecutorService fileExecutor = new ThreadPoolExecutor(
            2,
            4,
            120,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>()
    );

    /**
     * Not final because resetNetworkExecutor replaces it. Like the file pool, it runs 2 sessions
     * at a time.
     */
    private ExecutorService networkExecutor = new ThreadPoolExecutor(
            2,
            4,
            120,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>()
    );

    /**
     * Core size 1 with an unbounded queue means uploads on this pool run one at a time, in the
     * order they were submitted.
     */
    private final ExecutorService uploadExecutor = new ThreadPoolExecutor(
            1,
            4,
            120,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>()
    );

    /**
     * The instance and its three pools are created on the first call; core threads start only as
     * sessions are submitted.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Stream-based chat upload on the upload pool, so it queues behind other chat uploads and long
     * text.
     */
    public void uploadFile(long messageId, FileInputStream stream, String fileName, long fileSize, int attempt, ArrayList<Long> recipients) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadChatStream(messageId, stream, fileName, fileSize, attempt, recipients);
        uploadExecutor.submit(session);
    }

    public void enqueueUpload(long messageId, String path, int type, ArrayList<Long> recipients) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadChatFile(messageId, path, type, recipients);
        uploadExecutor.submit(session);
    }

    /**
     * Runs on the file pool, so resetNetworkExecutor does not abort it, and there is no zero-id
     * check.
     */
    public void requestMessageFile(long chatId, long roomId, boolean isLong) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareDownloadFile(chatId, roomId, isLong);
        fileExecutor.submit(session);
    }

    /**
     * A chatId of 0 is ignored. needNotify true routes through submitDownloadReserveFile, while
     * false builds a prepareDownloadFileWithNotify session; both end on the network pool.
     */
    public void downloadFile(long chatId, boolean isLong, boolean needNotify) {
        if (chatId == 0) return;

        if (needNotify) {
            submitDownloadReserveFile(chatId);
        } else {
            FileTransferSession session = new FileTransferSession();
            session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
            session.prepareDownloadFileWithNotify(chatId, isLong);
            networkExecutor.submit(session);
        }
    }

    public void forwardFile(long entryId, int timestamp) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareForwardingFile(entryId, timestamp);
        fileExecutor.submit(session);
    }

    public void uploadContent(FileInputStream fileStream, String fileName, long fileSize, int attempt) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadStream(fileStream, fileName, fileSize, attempt);
        fileExecutor.submit(session);
    }

    /**
     * This String overload runs on the file pool, not the upload pool, so it does not wait behind
     * chat uploads.
     */
    public void uploadFile(String fileData, int attempt) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadFile(fileData, attempt);
        fileExecutor.submit(session);
    }

    public void downloadFolder(long chatId, boolean requiresServerRequest) {
        if (chatId == 0) return;

        // The retry count, pending count and session key are reset before either branch, so a
        // reserve-folder request starts from the same cleared state as a direct one.
        SessionState.setRetryCount(0);
        SessionState.setPendingCount(0);
        SessionState.setSessionKey("");

        if (requiresServerRequest) {
            submitDownloadReserveFolder(chatId);
        } else {
            FileTransferSession session = new FileTransferSession();
            session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
            session.prepareDownloadFolder(chatId);
            networkExecutor.submit(session);
        }
    }

    public void downloadFileEntry(long fileId, String fileName, int isLong) {
        if (fileId == 0) return;
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareDownloadFolderFile(fileId, fileName, isLong);
        networkExecutor.submit(session);
    }

    public void downloadChatFile(long entryId) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareDownloadLongChat(entryId);
        fileExecutor.submit(session);
    }

    /**
     * Long text shares the single upload thread with chat file uploads, so it is sent only after
     * earlier uploads finish.
     */
    public void enqueueLongText(int type, String fileData) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadLongChat(type, fileData);
        uploadExecutor.submit(session);
    }

    public void uploadProfilePhoto(String imageUrl) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadMemberProfile(imageUrl);
        fileExecutor.submit(session);
    }

    /**
     * Also reached from downloadFile; the zero check repeats so direct callers get the same guard.
     */
    public void submitDownloadReserveFile(long chatId) {
        if (chatId == 0) return;

        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareDownloadReserveFile(chatId);
        networkExecutor.submit(session);
    }

    public void forwardReserveFile(long entryId, int timestamp) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareForwardingReserveFile(entryId, timestamp);
        fileExecutor.submit(session);
    }

    public void uploadReserveContent(FileInputStream stream, String fileName, long fileSize, int attempt) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadReserveStream(stream, fileName, fileSize, attempt);
        fileExecutor.submit(session);
    }

    public void uploadReserveFile(String filePath, int attempt) {
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadReserveFile(filePath, attempt);
        fileExecutor.submit(session);
    }

    public void submitDownloadReserveFolder(long folderId) {
        if (folderId == 0) return;
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareDownloadReserveFolder(folderId);
        networkExecutor.submit(session);
    }

    public void downloadFolderEntry(long fileId, String fileName, int isLong) {
        if (fileId == 0) return;
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareDownloadReserveFolderFile(fileId, fileName, isLong);
        networkExecutor.submit(session);
    }

    /**
     * Room profile photos use the file pool; a roomId of 0 is dropped here, as in uploadRoomPhoto.
     */
    public void submitRoomProfileDownload(long roomId) {
        if (roomId == 0) return;
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareDownloadRoomProfile(roomId);
        fileExecutor.submit(session);
    }

    public void uploadRoomPhoto(long roomId, String imagePath) {
        if (roomId == 0) return;
        FileTransferSession session = new FileTransferSession();
        session.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        session.prepareUploadRoomProfile(roomId, imagePath);
        fileExecutor.submit(session);
    }

    /**
     * shutdownNow interrupts running network sessions, and the queued ones it returns are
     * discarded, so those downloads never start. The replacement pool has the same shape. If
     * shutdownNow throws, the error is logged and the old pool stays in place.
     */
    public void resetNetworkExecutor() {
        try {
            networkExecutor.shutdownNow();
            networkExecutor = new ThreadPoolExecutor(
                    2,
                    4,
                    120,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>()
            );
        } catch (Exception ex) {
            LogHelper.logError(ex);
        }
    }
}
