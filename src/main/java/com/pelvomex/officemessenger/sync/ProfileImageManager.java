/*
 * Starts profile-image downloads for members. request uses a per-member cache flag to avoid
 * duplicates, deletes any existing file and passes a one-key list on. startDownloadWithOptions
 * builds a ProfileImageDownloader, points it at the session's file server, primes it with the keys
 * and submits it to a thread pool. The flags set here are cleared in the downloader's run, which
 * lets a later request for the same member go ahead.
 */
package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProfileImageManager {
    private static ProfileImageManager instance;
    private static ProfileImageDownloader downloader;
    /**
     * Downloaders run here: two core threads, extra threads kept idle up to 120 seconds, and an
     * unbounded queue for waiting tasks.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(2, 4, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private void deleteFile(String saveFileName) {
        try {
            File file = new File(saveFileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ProfileImageManager getInstance() {
        if (instance == null) {
            instance = new ProfileImageManager();
        }
        return instance;
    }

    public void request(long memberKey, boolean isThumbnail)
    {
        // A key of 0, or a member not in ProjectCache, is ignored.
        if (memberKey == 0) return;

        ArrayList<Long> memberKeys = new ArrayList<>();
        if(ProjectCache.hasMember(memberKey)) {
            // 요청처리
            if (isThumbnail) {
                // Thumbnails and full images check separate flags, so a thumbnail and a full
                // download for one member can both be started.
                if (!ProjectCache.getMember(memberKey).isPendingRefresh()) {
                    deleteFile(ProjectCache.getMember(memberKey).getProfileFilePath());    // 기존파일 삭제
                    ProjectCache.getMember(memberKey).setPendingRefresh(true);
                    memberKeys.add(memberKey);
                    this.startDownload(memberKeys, true);
                }
            }
            else {
                if (!ProjectCache.getMember(memberKey).getProfileDownloading()) {
                    deleteFile(ProjectCache.getMember(memberKey).getCachedProfilePath()); // 기존파일 삭제
                    ProjectCache.getMember(memberKey).setProfileDownloading(true);
                    memberKeys.add(memberKey);
                    this.startDownload(memberKeys, false);
                }
            }
        }
    }

    public void startDownload(ArrayList<Long> memberKeys, boolean isThumbnail) {
        this.startDownloadWithOptions(memberKeys, isThumbnail, false);
    }

    public void startDownloadWithOptions(ArrayList<Long> memberKeys, boolean isThumbnail, boolean showProgress) {
        // With an empty list and no progress, a downloader is still submitted, but its start
        // returns with state NONE, so run does nothing.
        if (memberKeys.isEmpty() && showProgress) {
            SessionState.setVisible(false);
            return;
        }

        downloader = new ProfileImageDownloader();
        downloader.setServer(SessionState.getFileServerHost(), SessionState.getFileServerPort());
        downloader.start(memberKeys, isThumbnail, showProgress);
        executor.submit(downloader);
    }

}
