package com.pelvomex.officemessenger.projectlib;

import android.app.Application;
import android.content.Context;

import com.pelvomex.officemessenger.R;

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
        SettingsStore.init(appContext);
    }
}
