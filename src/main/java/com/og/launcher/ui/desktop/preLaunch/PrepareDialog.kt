/*
 * Shows a progress dialog before opening an app and picks one of three paths: launch the app at
 * once, first download and restore the app's external data, or download and install its APK. The
 * companion's launchActivity overloads create the dialog, store it in the shared pd field, show
 * it, decide on the IO dispatcher, and switch to Main for the chosen path. Download callbacks
 * drive the progress bar and a percentage-and-speed text, and the button cancels the task once one
 * exists. Failed or finished data restores and failed APK downloads end in closeAndLaunchApp,
 * which starts the target app once the dialog is dismissed.
 */
package com.og.launcher.ui.desktop.preLaunch

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.og.common.api.HttpHelper
import com.og.common.download.ProgressListener
import com.og.common.utils.AppUtils
import com.og.launcher.R
import com.og.launcher.internal.extdata.ExternalDataHelper
import com.og.launcher.internal.promotion.Database
import com.og.launcher.ui.desktop.app.AppItem
import com.og.launcher.ui.desktop.download.DownloadHelper

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class PrepareDialog(private val ctx: Context, val packageName: String) : Dialog(ctx) {
    companion object {
        /**
         * Dismisses only the dialog most recently stored in pd, and does nothing when none has
         * been created.
         */
        fun close() {
            pd?.dismiss()
        }

        /**
         * Returns early unless Database.firstTimeBoot() is true; otherwise calls
         * Database.needUpdate for every installed package and discards each result.
         */
        suspend fun firstTimeLaunch(ctx: Context) {
            if (!Database.firstTimeBoot()) {
                return
            }

            val packageman = ctx.packageManager
            val apps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                packageman.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            else
                packageman.getInstalledApplications(PackageManager.GET_META_DATA)
            for (app in apps) {
                // The non-null assertion throws if an installed application reports no package
                // name.
                val packageName = app.packageName!!
                Database.needUpdate(packageName)
            }
        }

        /**
         * Shared by all calls: each launchActivity replaces it, so close and the launch coroutines
         * act on the newest dialog, not necessarily the one they created.
         */
        var pd: PrepareDialog? = null

        fun launchActivity(context: Context, lifecycleOwner: LifecycleOwner, packageName: String) {
            pd = PrepareDialog(context, packageName)
            pd?.show()

            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // pd is read again here rather than captured, so if a newer launchActivity call
                // has replaced it, this check and the UI step that follows run on the newer
                // dialog.
                if (pd?.shouldPrepare() == true) {
                    withContext(Dispatchers.Main) {
                        pd?.prepare(lifecycleOwner)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        pd?.launchAppDirectly()
                    }
                }
            }
        }

        /**
         * 更新apk需要使用本方法
         */
        fun launchActivity(context: Context, lifecycleOwner: LifecycleOwner, packageName: String, item: AppItem) {
            // Used for apps that are not installed yet: the installed check runs on IO, then
            // either the APK download or a direct launch runs on Main.
            pd = PrepareDialog(context, packageName)
            pd?.show()

            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                if (!AppUtils.checkInstance(context.packageManager, packageName)) {
                    Log.d("PrepareDialog", "没有安装")
                    withContext(Dispatchers.Main) {
                        pd?.updatePrepare(lifecycleOwner, item)
                    }
                } else {
                    Log.d("PrepareDialog", "安装了")
                    withContext(Dispatchers.Main) {
                        pd?.launchAppDirectly()
                    }
                }
            }
        }
    }

    /**
     * Assigned in onCreate, which show() triggers, so launchActivity calls show() before any path
     * that touches these views.
     */
    private lateinit var tv: TextView
    lateinit var btn: Button
    lateinit var progressBar: ProgressBar
    lateinit var internalText: TextView

    /**
     * Each dialog gets its own helper; download tasks are looked up through it by package name.
     */
    val downloadHelper: DownloadHelper = DownloadHelper(ctx)

    val tag = "prepare-dialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.prepare_dialog)

        tv = findViewById(R.id.textView2)

        btn = findViewById(R.id.button)

        progressBar = findViewById(R.id.progress_bar)
        progressBar.progress = 0
        internalText = findViewById(R.id.internalText)

        tv.text = ""
    }

    /**
     * Suspends on the Database query, which is why launchActivity calls it from the IO dispatcher.
     */
    suspend fun shouldPrepare(): Boolean {
        return Database.needUpdate(packageName)
    }

    fun prepare(lifecycleOwner: LifecycleOwner) {
        // download counter
        var latestUpdateTime: Long = System.currentTimeMillis() // beginning time
        var latestUpdateBytes: Long = 0
        val extPath = ExternalDataHelper.clearAndGetLocalStoragePath(ctx)
        // Without a local storage path there is nowhere to put the data, so the app is launched
        // without preparing.
        if (extPath == null) {
            // 更新失败 直接启动
            closeAndLaunchApp()
            return
        }

        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val info = ExternalDataHelper.getExternalDataInfo(packageName)
            if (info == null) {
                // runBlocking on Main holds the IO thread until the dialog is dismissed, so the
                // return below runs only after that.
                runBlocking(Dispatchers.Main) {
                    // 更新失败 直接启动
                    closeAndLaunchApp()
                }
                return@launch
            }

            // 发起下载
            val task = ExternalDataHelper.tryDownloadExternalData(extPath, info, object : ProgressListener {
                override fun onProgressChanged(current: Long, total: Long) {
                    // Skips callbacks with an unknown total, which would otherwise divide by zero.
                    if (total == 0L) return
                    val perc = current * 100 / total

                    val now = System.currentTimeMillis()
                    val du = now - latestUpdateTime
                    // Bytes per interval scaled to KB/s, e.g. 2,048,000 new bytes over 1000 ms
                    // gives 2,048,000 * 1000 / (1000 * 1024) = 2000 KB/s; a zero interval reports
                    // 0.
                    val speed = if (du > 0) (current - latestUpdateBytes) * 1000 / (du * 1024) else 0L
                    latestUpdateTime = now
                    latestUpdateBytes = current;

                    // The callback can arrive off the main thread, so view updates are posted to
                    // Main with the values computed above.
                    lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        progressBar.progress = perc.toInt()
                        val builder = StringBuilder("")
                        builder.append(context.getString(R.string.download_progress))
                        builder.append("\n" + perc + "%")

                        // Integer division, so 2000 KB/s is shown as 1 MB/s.
                        if (speed >= 1000) {
                            builder.append("\n" + (speed / 1024) + " MB/s")
                        } else {
                            builder.append("\n" + speed + " KB/s")
                        }
                        internalText.text = builder.toString();
                    }
                }

                // A failed download does not block the user; the error is logged and the app is
                // launched as it is.
                override fun onFailed(err: Throwable) {
                    runBlocking(Dispatchers.Main) {
                        Log.e(tag, "onFailed : ${err}")
                        err.printStackTrace()
                        // 更新失败 直接启动
                        closeAndLaunchApp()
                    }
                }

                // Locks the UI into an indeterminate state, then runs HttpHelper.restoreData on
                // the callback's thread with info.timeoutSec converted to milliseconds, and only
                // after it returns dismisses the dialog and launches the app.
                override fun onComplete() {
                    runBlocking(Dispatchers.Main) {
                        progressBar.post() {
                            progressBar.isIndeterminate = true
                        }
                        internalText.text = context.getString(R.string.releasing_wait)
                        // Replaces the cancel listener with a no-op so a click during the restore
                        // cannot cancel a task that has already finished.
                        btn.setOnClickListener {
                            // nothing
                        }
                        btn.isEnabled = false
                    }

                    // 还原数据已经下载 还原到外部存储
                    HttpHelper.restoreData(packageName, extPath, info.timeoutSec * 1000)

                    runBlocking(Dispatchers.Main) {
                        // 数据还原完成
                        closeAndLaunchApp()
                    }
                }
            }, 5000)

            // Set only after tryDownloadExternalData has returned a task, so the button turns into
            // a cancel control for that task.
            runBlocking(Dispatchers.Main) {
                btn.setOnClickListener {
                    Log.w(tag, "$packageName preparation cancelled")
                    task.cancel()
                    btn.isEnabled = false
                }
                btn.isEnabled = true
            }
        }
    }

    /**
     * Handles three cases by the task stored for the package: no task starts a new APK download, a
     * completed task goes straight to install, and an unfinished task is only logged while the
     * dialog stays open.
     */
    fun updatePrepare(lifecycleOwner: LifecycleOwner, item: AppItem) {
        // download counter
        var latestUpdateTime: Long = System.currentTimeMillis() // beginning time
        var latestUpdateBytes: Long = 0
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val task = downloadHelper.getTask(item.appInfo.packageName)
            if (task == null) {
                downloadApp(item, object : ProgressListener {
                    override fun onProgressChanged(current: Long, total: Long) {
                        if (total == 0L) return
                        val perc = current * 100 / total

                        val now = System.currentTimeMillis()
                        val du = now - latestUpdateTime
                        val speed = if (du > 0) (current - latestUpdateBytes) * 1000 / (du * 1024) else 0L
                        latestUpdateTime = now
                        latestUpdateBytes = current;

                        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                            progressBar.progress = perc.toInt()
                            val builder = StringBuilder("")
                            builder.append(context.getString(R.string.download_progress))
                            builder.append("\n" + perc + "%")

                            if (speed >= 1000) {
                                builder.append("\n" + (speed / 1024) + " MB/s")
                            } else {
                                builder.append("\n" + speed + " KB/s")
                            }
                            internalText.text = builder.toString();
                        }
                    }

                    override fun onFailed(err: Throwable) {
                        // Dropping the failed task means the next call finds no task and starts a
                        // fresh download.
                        downloadHelper.removeTask(item.appInfo.packageName)
                        runBlocking(Dispatchers.Main) {
                            closeAndLaunchApp()
                        }
                    }

                    override fun onComplete() {
                        runBlocking(Dispatchers.Main) {
                            progressBar.post() {
                                progressBar.isIndeterminate = true
                            }
                            internalText.text = context.getString(R.string.releasing_wait)
                            btn.setOnClickListener {
                                // nothing
                            }
                            btn.isEnabled = false
                            // The install intent is started from the main thread after the UI is
                            // locked.
                            installAppByNet(item)
                        }
                    }
                })
                runBlocking(Dispatchers.Main) {
                    btn.setOnClickListener {
                        Log.w(tag, "$packageName preparation cancelled")
                        // The task is looked up again when the button is clicked rather than
                        // captured, since startTask does not return it here.
                        downloadHelper.getTask(item.appInfo.packageName)?.cancel()
                        btn.isEnabled = false
                    }
                    btn.isEnabled = true
                }
            } else if (task.isComplete()) {
                installAppByNet(item)
            } else {
                Log.w(tag, "$packageName The task has not been downloaded")
            }
        }
    }

    private fun downloadApp(item: AppItem, listener: ProgressListener) {
        downloadHelper.startTask(item, listener)
    }

    /**
     * Needs a completed task for the package; otherwise it only logs and returns.
     */
    fun installAppByNet(item: AppItem) {
        val task = downloadHelper.getTask(item.appInfo.packageName)
        if (task == null) {
            Log.e(tag, "try install downloaded app : ${item.appInfo.packageName}")
            return
        }

        if (!task.isComplete()) {
            Log.e(tag, "try install uncompleted app : ${item.appInfo.packageName}")
            return
        }

        val installIntent = Intent(Intent.ACTION_VIEW)

        // A download path ending in "app_tmp" becomes the APK path, e.g. "a.app_tmp" becomes
        // "a.apk"; replace changes every occurrence of "app_tmp" in the path, not just the ending.
        val apkFilePath = if (task.downloadPath.endsWith("app_tmp")) {
            task.downloadPath.replace("app_tmp", "apk")
        } else {
            null
        }

        // An empty target path makes renameFile return without renaming.
        renameFile(task.downloadPath, apkFilePath ?: "")

        try {
            // The file is shared through a FileProvider whose authority is this app's package name
            // plus ".provider".
            val uri = FileProvider.getUriForFile(ctx, ctx.applicationContext.packageName + ".provider", File(apkFilePath ?: ""))
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
            installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Every activity that can open the install intent is granted read access to the URI
            // before the intent is started.
            val resInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ctx.packageManager.queryIntentActivities(installIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
            else
                ctx.packageManager.queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName: String = resolveInfo.activityInfo.packageName
                ctx.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            ctx.startActivity(installIntent)
        } catch (e: java.lang.Exception) {
            // Any failure while building or starting the install intent is only logged, and the
            // dialog is not dismissed here.
            Log.d(tag, "错误" + e.message)
        }
    }

    /**
     * Either path being empty makes this a no-op, and the result of renameTo is ignored, so a
     * failed rename goes unnoticed.
     */
    private fun renameFile(oldPath: String, newPath: String) {
        if (TextUtils.isEmpty(oldPath)) {
            return
        }
        if (TextUtils.isEmpty(newPath)) {
            return
        }

        val oldFile = File(oldPath)
        val newFile = File(newPath)
        oldFile.renameTo(newFile)
    }

    /**
     * The app is started from the dismiss listener, so it opens only after the dialog is gone;
     * setting the listener replaces any earlier one.
     */
    fun closeAndLaunchApp() {
        setOnDismissListener {
            Log.d(tag, "onDismiss: ")
            val intent = ctx.packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                ctx.startActivity(intent)
            } else {
                Log.e(tag, "get launcher intent failed for : ${packageName}")
            }
        }
        dismiss()
    }

    /**
     * Unlike closeAndLaunchApp, the app is started right after dismiss() is called, without
     * waiting for the dismiss callback.
     */
    fun launchAppDirectly() {
        dismiss()

        val intent = ctx.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            ctx.startActivity(intent)
        } else {
            Log.e(tag, "get launcher intent failed for : ${packageName}")
        }
    }

    /**
     * Linear search over all installed applications, comparing package names with
     * TextUtils.equals.
     */
    fun checkInstance(packageManager: PackageManager, packageName: String): Boolean {
        val packageList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
        } else {
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        }
        for (info in packageList) {
            if (TextUtils.equals(info.packageName, packageName)) {
                return true
            }
        }
        return false
    }
}
