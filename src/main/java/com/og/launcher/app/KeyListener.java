/*
 * Receives broadcasts and only logs them. Every intent is logged with its reason extra and URI. A
 * close-system-dialogs action with a non-null reason also logs that reason, plus one more line
 * when the reason is recentapps.
 */
package com.og.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KeyListener extends BroadcastReceiver {
    final String TAG = "OgLauncher";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "key listener receive intent:" + intent.toString() + "extra:" + intent.getStringExtra("reason") + "uri:" + intent.toUri(Intent.URI_INTENT_SCHEME));
        String action = intent.getAction();
        Log.i(TAG, "key listener receive action:" + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            // A close-dialog broadcast without a reason extra stops here, after the general log
            // lines above.
            if (reason == null) return;

            Log.i(TAG, "get key event:" + reason);
            if (reason.equals("recentapps")) {
                Log.i(TAG, "get key recentapps event");
            }
        }
    }
}
