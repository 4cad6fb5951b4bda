/*
 * Tracks at most one download per package name and keeps the temporary files in the app's external
 * downloads folder. startTask builds a TaskWithPercentage, which starts the download through
 * AppDownloader, and records it in taskMap. getTask, removeTask and removePkgTask look entries up,
 * cancel them or remove them. Removing a task also deletes its partial file. All methods that
 * touch the map are synchronized on the helper instance. TaskWithPercentage calls removeTask back
 * on failure, and this works because JVM monitors are reentrant.
 */
package com.og.launcher.ui.desktop.download

import android.content.Context
import android.os.Environment
import android.util.Log
import com.og.common.api.HttpHelper
import com.og.common.download.ProgressListener
import com.og.launcher.ui.desktop.app.AppItem
import java.io.File

class DownloadHelper(
    private val ctx: Context
) {
    companion object {
        private const val tag = "download-manager"
        /**
         * Deletes everything inside dir but keeps dir itself, recursing so that each subdirectory
         * is emptied before its own delete.
         */
        fun clearFolder(dir: File) {
            if (dir.exists()) {
                val list = dir.listFiles()
                // listFiles returns null when dir is not a directory or cannot be read, so there
                // is nothing to delete.
                if (list == null) {
                    return
                }
                for (file in list) {
                    if (file.isDirectory) {
                        clearFolder(file)
                    }
                    file.delete()
                }
            }
        }
        fun deleteFile(f: File) {
            if (f.exists()) {
                f.delete()
            }
        }
    }

    /**
     * Keyed by package name, so a second start for the same package reuses the existing entry.
     */
    private val taskMap = HashMap<String, TaskWithPercentage>()

    private fun getDownloadDir(): File? {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    }

    private fun getAppDownloadPath(packageName: String): String? {
        ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let {
            // For example, package a.b maps to a file named a.b.app_tmp in that folder.
            return File(it, "$packageName.app_tmp").path
        }
        Log.e(tag, "getAppDownloadPath error: can't get dir")
        // Null when external storage is not available.
        return null
    }

    private fun removeDownloadFile(packageName: String) {
        val downloadPath = getAppDownloadPath(packageName)
        if (downloadPath == null) {
            Log.w(tag, "removeDownloadFile error : get path failed ($packageName)")
        }
        try {
            // If the path is null, the assertion throws and the catch below only logs it, so no
            // file is deleted.
            deleteFile(File(downloadPath!!))
        } catch (e: Exception) {
            Log.e(tag, "removeDownloadFile error : $e")
            e.printStackTrace()
        }
    }

    @Synchronized
    fun clearDownloadDir() {
        val downloadDir = getDownloadDir()
        downloadDir?.let {
            try {
                clearFolder(it)
            } catch (e: Exception) {
                Log.e(tag, "clearDownloadDir error:$e")
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    fun startTask(
        info: AppItem,
        listener: ProgressListener
    ): TaskWithPercentage? {
        // An existing task is returned unchanged, and the new listener is not attached to it.
        taskMap[info.appInfo.packageName]?.apply {
            return@startTask this
        }
        // Returns null without starting anything when there is no download folder.
        val downloadPath = getAppDownloadPath(info.appInfo.packageName) ?: return null
        val task = TaskWithPercentage.downloadTaskWithPercentage(
            this,
            HttpHelper.getProxyServer(),
            downloadPath,
            info,
            listener
        )
        taskMap[info.appInfo.packageName] = task
        return task
    }


    @Synchronized
    fun getTask(packageName: String): TaskWithPercentage? {
        return taskMap[packageName]
    }


    @Synchronized
    fun removeTask(packageName: String) {
        val task = taskMap[packageName] ?: return
        task.cancel()
        taskMap.remove(packageName)
        removeDownloadFile(packageName)
    }

    @Synchronized
    fun removePkgTask(packageName: String) {
        val task = taskMap[packageName] ?: return
        // Same as removeTask, except that it uses the task's cancel variant that takes the package
        // name.
        task.cancel(packageName)
        taskMap.remove(packageName)
        removeDownloadFile(packageName)
    }

}
