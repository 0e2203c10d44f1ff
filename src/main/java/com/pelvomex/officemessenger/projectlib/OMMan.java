package com.pelvomex.officemessenger.projectlib;

import android.app.Application;
import android.content.Context;

import com.pelvomex.officemessenger.R;

import app.common.AndroidUtils;
import app.common.ToastHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The Application: holds the process-wide context and runs the start-up that every screen and
 * service relies on.
 */
public class OMMan extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /** The app's display name; the public download folder is named after it. */
    public static String getAppName() {
        return appContext.getString(R.string.app_name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The toast handlers bind to the looper of the thread that first loads them: the main one.
        AndroidUtils.setContext(appContext);
        ToastHelper.setContext(appContext, true);
        SettingsStore.init(appContext);
        // The notification services and channels are read without checks by every alert, and the
        // saved theme applies from the first screen.
        NotificationHelper.initSystemServices(appContext);
        NotificationHelper.createNotificationChannels(appContext);
        ProjectUtil.applyNightMode();
        // The file list shows image thumbnails through Universal Image Loader, which needs one
        // configuration per process.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
    }
}
