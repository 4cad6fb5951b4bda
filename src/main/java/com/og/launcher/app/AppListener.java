/*
 * Receives package broadcasts and keeps the AppManager in step. The custom ALLOW_SHOW_APP action
 * and a newly added package both mark that package as allowed to show, and an added or removed
 * package triggers a rebuild of the app list.
 */
package com.og.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppListener extends BroadcastReceiver {
    private static final String TAG = "AppListener";
    private final AppManager appManager;
    public AppListener(AppManager am) {
        Log.i(TAG, "app listener created");
        appManager = am;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "receive broadcast : " + intent);

        String action = intent.getAction();
        switch (action) {
            case "com.og.launcher.ALLOW_SHOW_APP": {
                Uri data = intent.getData();
                // The package name is the scheme-specific part of a package: data URI.
                String s = data.getSchemeSpecificPart();
                Log.i(TAG, "package : " + s);
                appManager.AllowShowApp(s);
                break;
            }

            case Intent.ACTION_PACKAGE_ADDED: {
                Uri data = intent.getData();
                String s = data.getSchemeSpecificPart();
                Log.i(TAG, "package : " + s);
                appManager.AllowShowApp(s);

                //fallthrough
            }
            // Both removals and, by fall-through, additions reach this case, so each ends in
            // exactly one list refresh.
            case Intent.ACTION_PACKAGE_REMOVED: {
                appManager.UpdateAppList();
                break;
            }
        }
    }
}
