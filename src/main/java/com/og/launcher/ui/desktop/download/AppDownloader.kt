/*
 * Starts file downloads through one shared DownloadManager that runs its tasks on a cached thread
 * pool. The manager is created lazily by init, and every download call reads it with a non-null
 * assertion, so init must run before any download starts. downloadApp is the only public entry
 * point: it takes the URL and SHA-1 from an AppItem and hands them to the HTTP path, which returns
 * the manager's DownloadTask.
 */
package com.og.launcher.ui.desktop.download

import com.og.common.download.DownloadManager
import com.og.common.download.DownloadTask
import com.og.common.download.ProgressListener
import com.og.common.download.aws.AwsParams
import com.og.launcher.ui.desktop.app.AppItem
import java.util.concurrent.Executors

class AppDownloader {
    companion object {
        /**
         * Shared by all callers through the companion object; it stays null until init runs.
         */
        private var manager: DownloadManager? = null

        /**
         * Builds the manager on the first call only; later calls return the same instance.
         */
        fun init() : DownloadManager {
            if (manager == null){
                val threadFactory = Executors.defaultThreadFactory()
                val threadPool =
                    Executors.newCachedThreadPool(threadFactory)
                manager =  DownloadManager(threadPool)
            }
            return manager!!
        }

        private fun downloadAws(
            proxyServerAddress: String,
            downloadPath: String,
            params: AwsParams,
            listener: ProgressListener,
            connectionTimeout: Int
        ): DownloadTask {
            // Throws NullPointerException if init has not been called yet.
            return manager!!.startAwsDownloadTask(
                proxyServerAddress,
                downloadPath,
                params,
                listener,
                connectionTimeout
            )
        }

        private fun downloadHttp(
            proxyServerAddress: String,
            downloadPath: String,
            downloadUrl: String,
            fileSHA1: String,
            listener: ProgressListener,
            connectionTimeout: Int
        ): DownloadTask {
            return manager!!.startHttpDownloadTask(
                proxyServerAddress,
                downloadPath,
                downloadUrl,
                fileSHA1,
                listener,
                connectionTimeout
            )
        }

        fun downloadApp(
            proxyServerAddress: String,
            downloadPath: String,
            info: AppItem,
            listener: ProgressListener,
            connectionTimeout: Int
        ): DownloadTask {
            // A null downloadUrl or apk_sha1 is passed on as an empty string rather than stopping
            // the call.
            return downloadHttp(
                proxyServerAddress,
                downloadPath,
                info.downloadUrl ?: "",
                info.apk_sha1 ?: "",
                listener,
                connectionTimeout
            )
        }
    }

}
