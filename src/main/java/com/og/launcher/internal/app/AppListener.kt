/*
 * Receives package broadcasts and forwards them to the updater. An added package is passed by the
 * name taken from the intent's data URI, a removal passes null, and any other action does nothing.
 */
package com.og.launcher.internal.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.og.launcher.Updater

class AppListener(private val updater: Updater) : BroadcastReceiver() {

    private val tag = "app-listener"

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(tag, "receive broadcast : $intent")
        when (intent!!.action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                val packageName = intent.data!!.schemeSpecificPart
                Log.i(tag, "package added : $packageName")
                updater.appStatusUpdate(packageName)
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                // Removal sends null instead of a package name, so the updater gets no name for
                // removed packages.
                updater.appStatusUpdate(null)
            }
        }
    }
}
