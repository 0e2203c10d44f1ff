package com.pelvomex.officemessenger.projectlib;

import android.os.Build;

import java.io.File;

public class NetworkUtils {

    /** A test-keys build or an su binary in one of the usual places counts as rooted. */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
