/*
 * Wraps one app download and keeps a progress percentage next to it. The factory creates the
 * wrapper and then starts the download through AppDownloader, passing in its own listener. That
 * listener updates percentage, then forwards each event to the caller's listener. On failure it
 * also asks the owning DownloadHelper to drop and clean up this package's task.
 */
package com.og.launcher.ui.desktop.download

import com.og.common.download.DownloadTask
import com.og.common.download.ProgressListener
import com.og.launcher.ui.desktop.app.AppItem

class TaskWithPercentage(
    private val packageName: String,
    private val helper: DownloadHelper,
    originListener: ProgressListener,
    val downloadPath: String,
) {

    /**
     * Assigned only by pinTask, so cancel must not be called before the factory returns.
     */
    private lateinit var task: DownloadTask

    /**
     * Holds 1 to 99 while the download runs, 0 after a failure and 100 after completion.
     */
    @get:Synchronized
    @set:Synchronized
    var percentage: Long = 1
        private set


    private var listener = object : ProgressListener {
        override fun onProgressChanged(current: Long, total: Long) {
            // Maps progress onto 1..99, for example current 50 of total 100 gives 0.5 * 98 + 1 =
            // 50, and current equal to total gives 99.
            percentage = (current.toDouble() / total * 98 + 1).toLong()
            originListener.onProgressChanged(current, total)
        }

        override fun onFailed(err: Throwable) {
            percentage = 0
            // This cancels the task, removes it from the helper's map and deletes the partial
            // file.
            helper.removeTask(packageName)
            originListener.onFailed(err)
        }

        override fun onComplete() {
            percentage = 100
            originListener.onComplete()
        }
    }

    private fun pinTask(proxyServerAddress: String,
                        downloadPath: String,
                        info: AppItem) {
        // Uses a 30000 connection timeout, passed through to the manager.
        task = AppDownloader.downloadApp(proxyServerAddress,
            downloadPath,
            info,
            listener,
            30000)
    }

    @Synchronized
    fun isComplete(): Boolean {
        // Only onComplete sets 100, because progress updates stop at 99 while current stays at or
        // below total.
        return percentage >= 100
    }

    fun cancel() {
        task.cancel()
    }

    fun cancel(packageName: String) {
        task.cancel(packageName)
    }

    companion object{
        fun downloadTaskWithPercentage(helper: DownloadHelper,
                                       proxyServerAddress: String,
                                       downloadPath: String,
                                       info: AppItem,
                                       listener: ProgressListener): TaskWithPercentage {
            val packageName = info.appInfo.packageName
            val downloadTaskWithPercentage =
                TaskWithPercentage(packageName, helper, listener, downloadPath)
            // The download starts before the wrapper is returned, so its task field is always set
            // by then.
            downloadTaskWithPercentage.pinTask(proxyServerAddress,
                downloadPath,
                info)
            return downloadTaskWithPercentage
        }
    }
}
