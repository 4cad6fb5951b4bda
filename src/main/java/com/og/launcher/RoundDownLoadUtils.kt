/*
 * Downloads an app's package when it is missing or older than the offered version, shows download
 * progress on a desktop icon holder, and then installs it. downloadIcon either opens the installed
 * app or goes on to updatePrepare. updatePrepare starts a DownloadHelper task with a progress
 * listener, or reuses an existing task. Once the download is complete, installAppByNet installs
 * through HttpHelper.installApp, and if that fails, installApp hands the file to the system
 * installer. The shared state is DownLoadMapUtils.map (package name to the holder that should show
 * progress), ThreadUtils.downloadThreadMap, ThreadUtils.installComplete and the isLoading flag,
 * which the failure, cancel and install paths set back to false.
 */
package com.og.launcher

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.og.common.Constants
import com.og.common.api.DownloadInfo
import com.og.common.api.HttpHelper
import com.og.common.api.PackageDataInfo
import com.og.common.download.ProgressListener
import com.og.common.promotion.PromotionInfo
import com.og.common.provider.AdUser
import com.og.common.utils.AdDateObject
import com.og.common.utils.AppUtils
import com.og.common.utils.ThreadUtils
import com.og.launcher.ui.desktop.app.AppItem
import com.og.launcher.ui.desktop.app.AppViewHolder
import com.og.launcher.ui.desktop.download.DownloadHelper
import com.og.launcher.ui.desktop.download.TaskWithPercentage
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Keeps the context and package name given at construction. launchAppDirectly uses these, while
 * the download and install methods work from their own parameters.
 */
class RoundDownLoadUtils(context: Context, packageName: String) {

    /**
     * Set by updatePrepare to the coroutine that looks up or starts the download. Each call
     * replaces the previous reference.
     */
    var job: Job? = null

    /**
     * Last task found for the package in updatePrepare. installAppByNet looks the task up again
     * itself instead of reading this field.
     */
    private var task: TaskWithPercentage? = null
    private val TAG = this.javaClass.simpleName

    val scope = CoroutineScope(Job())

    private var context: Context? = context

    private var packageName: String? = packageName

    /**
     * One helper per instance. Task lookup, start and removal are all keyed by package name.
     */
    private var downloadHelper: DownloadHelper? = DownloadHelper(context)

    /**是否加载图片按钮  true 开始加载   false 停止加载动画*/
    var mIsLoading: AtomicBoolean? = null

    /**
     * Entry point from the desktop icon; it compares the installed version code with
     * item.versionCode. For example, installed 5 and offered 5 opens the app, while offered 6, or
     * not installed at all, resets the icon to 0 percent, registers the holder and starts the
     * download path.
     */
    fun downloadIcon(context: Context, lifecycleOwner: LifecycleOwner, packageName: String, item: AppItem, holder: AppViewHolder, isLoading: AtomicBoolean) {

        mIsLoading = isLoading

        /**获取包名安装版本*/
        val locVersion: Int = AppUtils.getVersionCode(context, packageName)

        Log.d(TAG, "获取本地版本" + locVersion)

        Log.d(TAG, "获取网络版本" + item.versionCode)

        //已安装且网络版本不高于本地版本时直接打开
        if (AppUtils.checkInstance(context.packageManager, packageName) && item.versionCode <= locVersion) {
            Log.d(TAG, "安装了")

            // Drops the package from the set that installAppByNet fills on success, since it is
            // now treated as already installed.
            ThreadUtils.installComplete.remove(packageName)

            isLoading.set(false)

            launchAppDirectly()

            return
        }
        Log.d(TAG, "没有安装或者是安装需要更新")

        holder.setDownLoadIcon(0)

        Log.d(TAG, "是否有包名：" + item.appInfo.packageName)

        // Registers this holder under the package name. Progress callbacks read this map, so they
        // update whichever holder is registered when they run.
        DownLoadMapUtils.map.put(item.appInfo.packageName, holder)

        updatePrepare(lifecycleOwner, item, holder, isLoading)


    }

    /**
     * Uses the constructor's package name, not the one given to downloadIcon. Without a launch
     * intent it only logs.
     */
    private fun launchAppDirectly() {
        val launcherIntent = context?.packageManager?.getLaunchIntentForPackage(packageName ?: "")
        if (launcherIntent == null) {
            Log.e(TAG, "get launcher intent failed for : $packageName")
            return
        }
        context?.startActivity(launcherIntent)
    }

    private fun downloadApp(
        item: AppItem,
        listener: ProgressListener
    ) {
        downloadHelper?.startTask(
            item,
            listener
        )
    }

    /**更新准备*/
    private fun updatePrepare(
        lifecycleOwner: LifecycleOwner,
        item: AppItem,
        holder: AppViewHolder,
        isLoading: AtomicBoolean
    ) {
        // The listener keeps the previous time and byte count between callbacks. Time starts
        // when the download is prepared and bytes start at 0.
        var downLoadCompleteTime = System.currentTimeMillis()
        var downLoadUpBytes = 0L


        // Runs on the IO dispatcher within the owner's lifecycle scope. An existing task is never
        // restarted: a complete one goes straight to install, and one still running is only
        // logged.
        job = lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            task = downloadHelper?.getTask(item.appInfo.packageName)
            if (task == null) {

                downloadApp(item, object : ProgressListener {
                    override fun onProgressChanged(current: Long, total: Long) {
                        Log.d(TAG, "安装包总长度" + total)
                        // Skips callbacks with no known length, so the percent division below
                        // never divides by zero.
                        if (total.toInt() == 0)
                            return

                        val percent = 100 * current / total
                        val time = System.currentTimeMillis()
                        val diff = time - downLoadCompleteTime //每次更新的间隔时毫秒

                        val bytes = current - downLoadUpBytes // 每次更新间隔的的字节数
                        // Worked example: 512000 bytes over 500 ms gives 512000*1000/(500*1024) =
                        // 1000 KB/s. A zero interval gives 0 instead of dividing by zero.
                        val speed = if (diff > 0) bytes * 1000 / (diff * 1024) else 0L // 下载文件的速度(KB/S)
                        downLoadCompleteTime = time
                        downLoadUpBytes = current


                        // Read at callback time, so a holder registered later under the same
                        // package gets the progress. If none is registered, the holder passed in
                        // is used.
                        val appViewHolder = DownLoadMapUtils.map[item.appInfo.packageName]

                        // View updates are posted to the main dispatcher; percent is between 0 and
                        // 100 while current does not exceed total.
                        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

                            Log.d(TAG, "下载进度有没有" + appViewHolder)

                            if (appViewHolder != null) {
                                appViewHolder.setDownLoadIcon(percent.toInt())
                            } else {
                                holder.setDownLoadIcon ( percent.toInt())
                            }

                        }

                    }

                    override fun onFailed(err: Throwable) {
                        Log.d(TAG, "下载进度失败" + err.message)

                        // Forgets the thread stored under the download URL.
                        ThreadUtils.downloadThreadMap.remove(item.downloadUrl)

                        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

                            DownLoadMapUtils.map.remove(item.appInfo.packageName)
                            holder.downLoadError()
                        }
                        isLoading.set(false)//下载失败
                        // Removing the task means the next tap starts a fresh download, rather
                        // than updatePrepare finding the failed task.
                        downloadHelper?.removeTask(item.appInfo.packageName)
                    }

                    override fun onComplete() {
                        Log.d(TAG, "下载进度完成")

                        ThreadUtils.downloadThreadMap.remove(item.downloadUrl)

                        // Blocks the callback until the holder is unregistered and shows 100, so
                        // both happen before installation starts.
                        runBlocking(Dispatchers.Main) {
                            DownLoadMapUtils.map.remove(item.appInfo.packageName)
                            holder.setDownLoadIcon(100)
                        }
                        // The download-finish event is sent only for promoted items that carry an
                        // ad request id.
                        item.promotionItem?.ad_request_id?.let {
                            HttpHelper.eventAdDesktopUpdateHttp(
                                Constants.event_download_finish, it
                            )
                        }

                        installAppByNet(item, holder, isLoading)

                    }


                })
            } else {

                // Only a finished task is installed. A task still in progress leaves the icon as
                // it is.
                if (task?.isComplete() == true) {
                    installAppByNet(item, holder, isLoading)
                } else {
                    Log.w(TAG, item.appInfo.packageName + " The task has not been downloaded")
                }
            }
        }


    }

    var coroutineExceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { coroutineContext, throwable -> coroutineContext.ensureActive() }
    /**
     * On the main dispatcher, takes the thread stored under the promotion's apkFile and interrupts
     * it if there is one. It then removes the package's task, shows the error state and clears the
     * flag saved by the last downloadIcon call.
     */
    fun cancelTask(lifecycleOwner: LifecycleOwner, item: PromotionInfo, holder: AppViewHolder) {


        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

            val cancel = ThreadUtils.downloadThreadMap.remove(item.apkFile)
            Log.d(TAG, "移除当前线程" + cancel)
            cancel?.interrupt()
            downloadHelper?.removePkgTask(item.packageName)

            holder.downLoadError()
            mIsLoading?.set(false)
        }





    }


    /**
     * Returns without doing anything when either path is null or empty. The result of renameTo is
     * not checked.
     */
    private fun renameFile(oldPath: String?, newPath: String?) {
        if (TextUtils.isEmpty(oldPath)) {
            return
        }

        if (TextUtils.isEmpty(newPath)) {
            return
        }

        val f: File = File(oldPath ?: "")

        // 修改文件名字
        f.renameTo(File(newPath ?: ""))
    }

    @Suppress("DEPRECATION")
    fun installAppByNet(item: AppItem, holder: AppViewHolder, isLoading: AtomicBoolean) {
        // Looks the task up again by package name. If none exists, it only clears the loading
        // flag.
        val task = downloadHelper?.getTask(item.appInfo.packageName)
        if (task == null) {
            Log.e(TAG, "try install downloaded app : " + item.appInfo.packageName)
            isLoading.set(false)
            return
        }
        if (task.isComplete()) {
            val intent = Intent(Intent.ACTION_VIEW)

            // apk is set only for a promotion whose download_type is "apk" and whose path ends in
            // "app_tmp". For example, /d/x.app_tmp becomes /d/x.apk; replace changes every
            // occurrence of the text. Otherwise apk stays null.
            var apk = item.promotionItem?.let { promotionItem ->
                promotionItem.download_type?.let { downloadType ->
                    if (downloadType == "apk" && task.downloadPath.endsWith(
                            "app_tmp"
                        )
                    ) {
                        Log.d(TAG, "改名")
                        task.downloadPath.replace("app_tmp", "apk")
                    } else
                        null
                }
            }
            // When apk is null, the empty new path makes renameFile return without renaming.
            renameFile(task.downloadPath, apk ?: "")

            try {
                context?.let {
                    // Builds the install details from the item. The package data carries the
                    // download URL, the type (defaulting to "apk"), the SHA-1 and 30, which is
                    // read back below as timeoutSec.
                    val downloadInfo = DownloadInfo(
                        item.appInfo.packageName,
                        item.name(),
                        null,
                        "",
                        false,
                        false,
                        false,
                        PackageDataInfo(
                            false,
                            null,
                            item.downloadUrl ?: "",
                            item.promotionItem?.download_type ?: "apk",
                            item.apk_sha1 ?: "",
                            30
                        ),
                        null,
                        null,
                        0
                    )

                    var success: Boolean
                    // Sets the label on the main dispatcher, blocking this thread until it shows
                    // the installing text.
                    runBlocking(Dispatchers.Main) {
                        holder.setAppName(it.getString(R.string.install_ing))
                    }

                    val pkg = downloadInfo.pkgData
                    // The type comes from the promotion's download_type and defaults to "apk". The
                    // renamed path is used for "apk" (the downloaded one when it was not renamed),
                    // the downloaded path for any other type.
                    if (pkg?.installPkgType == "apk") {
                        success =
                            HttpHelper.installApp(
                                downloadInfo,
                                apk ?: task.downloadPath,
                                pkg.timeoutSec
                            )
                    } else {
                        success =
                            HttpHelper.installApp(
                                downloadInfo,
                                task.downloadPath,
                                pkg?.timeoutSec ?: 0
                            )
                    }
                    // On success, the package is added to installComplete. For a promotion whose
                    // ad request id is not empty, the install event is also sent and the ad user
                    // details are saved under that id.
                    if (success) {
                        Log.d(TAG, "当前安装成功包名" + item.appInfo.packageName)
                        ThreadUtils.installComplete.add(item.appInfo.packageName)
                        item.promotionItem?.let { promotionItem ->

                            if (promotionItem.ad_request_id?.isEmpty() == true) return@let
                            HttpHelper.eventAdDesktopUpdateHttp(
                                Constants.event_install_finish,
                                promotionItem.ad_request_id
                            )

                            val user = AdUser()
                            user.ad_request_id = promotionItem.ad_request_id
                            user.channel_id = promotionItem.channel_id
                            user.channel_project_id = promotionItem.channel_project_id
                            user.package_name = promotionItem.packageName

                            AdDateObject.saveUpdateUserAdAppLoginInfo(
                                it,
                                promotionItem.ad_request_id,
                                user
                            )

                        }

                    }

                    // After either outcome, restores the app name and clears the loading flag.
                    // Only a failed install falls back to the system installer, using the same
                    // path choice as above.
                    runBlocking(Dispatchers.Main) {
                        isLoading.set(false)
                        holder.setAppName(item.name())
                        if (!success) {
                            installApp(it, apk ?: task.downloadPath, intent)
                        }
                    }
                }
            } catch (e: Exception) {

                // Exceptions from any install step, including the fallback, are only logged.
                Log.d(TAG, "错误" + e.message)

            }
        } else {
            isLoading.set(false)
            Log.e(TAG, "try install uncompleted app : " + item.appInfo.packageName)
        }
    }


    /**
     * Opens the system installer for the file through a content URI from this app's
     * "<package>.provider" FileProvider.
     */
    private fun installApp(context: Context, apk: String?, intent: Intent) {
        val uri: Uri = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider", File(apk ?: "")
        )
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is needed to start an activity from a context that may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val pm: PackageManager = context.packageManager
        // API 33 and higher take ResolveInfoFlags, while older versions take the int flag.
        val resInfoList: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
        } else {
            pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        }
        // Grants read and write access on the URI to every activity that can handle the intent, so
        // whichever installer opens can read the file.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(
                packageName,
                uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        context.startActivity(intent)
    }
}
