package com.syneno.photoanimator;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The app's Application under Robolectric, whose package manager shares the ApplicationInfo that
 * getApplicationInfo returns. FFmpeg's debug check writes into that object's flags and so would
 * uninstall the app from the package manager; on a phone the package manager keeps its own copy,
 * which this gives it here too.
 */
public class HostApplication extends Application {

    @Override
    public ApplicationInfo getApplicationInfo() {
        // A new copy on every call, so flag writes land on the copy and never on the package
        // manager's object.
        return new ApplicationInfo(super.getApplicationInfo());
    }
}
