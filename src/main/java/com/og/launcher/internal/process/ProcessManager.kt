/*
 * Builds the list of running apps by joining the process list from HttpHelper with the installed
 * apps from PackageManager, matched by package name. Both public methods refresh these two cached
 * collections under one lock. They drop this launcher and core apps, then load each remaining
 * app's label and icon. The stop variant first sends a stop request for each given package before
 * it refreshes.
 */
package com.og.launcher.internal.process

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.og.common.api.HttpHelper
import com.og.common.api.ProcessInfo
import com.og.launcher.Constants
import com.og.launcher.ui.process.Process
import java.util.concurrent.locks.ReentrantLock

class ProcessManager(private val packageManager: PackageManager, private val selfName: String) {

    /**
     * Cached between calls but rebuilt at the start of each list request, while the lock is held.
     */
    private var piList: List<ProcessInfo>? = null
    private var appMap: MutableMap<String, ApplicationInfo>? = null
    private val processUpdateLock = ReentrantLock()

    fun getAppProcessList(onlyThird: Boolean): List<Process>? {
        // tryLock does not wait. If another call holds the lock, this returns null, which differs
        // from the empty list returned when there is no data.
        if (!processUpdateLock.tryLock()) {
            return null
        }
        try {
            updatePiList()
            updateInstalledAppList(onlyThird)
            // appMap is always assigned by updateInstalledAppList, so in practice an empty list
            // means the process list came back null.
            if (piList == null || appMap == null) {
                return listOf()
            }
            val ret = mutableListOf<Process>()
            for (pi in piList!!) {
                // A process appears only when its name equals the package name of an app in
                // appMap. With onlyThird, system apps are absent from the map and are skipped here
                // too.
                val ai = appMap!![pi.name] ?: continue
                if (pi.name == selfName || Constants.isCoreApp(pi.name)) {
                    continue
                }
                val packageName = ai.packageName
                val appName = ai.loadLabel(packageManager).toString()
                val appIcon = ai.loadIcon(packageManager)
                ret.add(Process(packageName, appName, appIcon))
            }

            return ret

        } finally {
            processUpdateLock.unlock()
        }
    }

    fun stopAppsAndGetProcessList(onlyThird: Boolean, pList: List<String>): List<Process>? {
        if (!processUpdateLock.tryLock()) {
            return null
        }
        try {
            for (p in pList) {
                // Stop requests are sent one at a time before the refresh, and their results are
                // not checked.
                HttpHelper.stopApp(p)
            }
            updatePiList()
            updateInstalledAppList(onlyThird)
            if (piList == null || appMap == null) {
                return listOf()
            }
            val ret = mutableListOf<Process>()
            for (pi in piList!!) {
                val ai = appMap!![pi.name] ?: continue
                if (pi.name == selfName || Constants.isCoreApp(pi.name)) {
                    continue
                }
                val packageName = ai.packageName
                val appName = ai.loadLabel(packageManager).toString()
                val appIcon = ai.loadIcon(packageManager)
                ret.add(Process(packageName, appName, appIcon))
            }

            return ret

        } finally {
            processUpdateLock.unlock()
        }
    }

    private fun updatePiList() {
        piList = HttpHelper.getProcessList()
    }

    private fun updateInstalledAppList(onlyThird: Boolean) {
        // API 33 and later take the flags wrapped in ApplicationInfoFlags as a long; older levels
        // use the int overload.
        val appList: MutableList<ApplicationInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getInstalledApplications(
                PackageManager.ApplicationInfoFlags.of(
                    PackageManager.GET_META_DATA.toLong()
                )
            )
        } else packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        // A new map replaces the old one on each call, so uninstalled apps drop out of it.
        appMap = mutableMapOf()
        for (appInfo in appList) {
            // skip system apps when only third-party apps are wanted
            if (onlyThird && appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                continue
            }
            appMap!![appInfo.packageName] = appInfo
        }
    }
}
