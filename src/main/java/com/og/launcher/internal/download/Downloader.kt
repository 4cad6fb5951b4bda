/*
 * Holds one shared DownloadManager, backed by a cached thread pool, and sends external-data
 * downloads to its AWS or HTTP task starters. init must run before downloadExternalData, because
 * the private helpers read the manager with !! and throw while it is still null.
 */
package com.og.launcher.internal.download

import com.og.common.api.ExternalDataInfo
import com.og.common.download.DownloadManager
import com.og.common.download.DownloadTask
import com.og.common.download.ProgressListener
import com.og.common.download.aws.AwsParams
import java.util.concurrent.Executors

class Downloader {

    companion object {

        /**
         * Shared by all callers of the companion; it is set by init and never reset.
         */
        private var manager: DownloadManager? = null

        /**
         * Creates the manager only on the first call, so later calls return the same instance.
         */
        fun init(): DownloadManager {
            if (manager == null) {
                // A cached pool starts threads on demand and reuses idle ones, so downloads that
                // run at the same time are not limited by a fixed pool size.
                val service = Executors.newCachedThreadPool(Executors.defaultThreadFactory())
                manager = DownloadManager(service)
            }
            return manager!!
        }

        private fun downloadAws(
            proxyServerAddress: String, downloadPath: String,
            params: AwsParams, listener: ProgressListener, connectionTimeout: Int
        ): DownloadTask {
            return manager!!.startAwsDownloadTask(
                proxyServerAddress,
                downloadPath,
                params,
                listener,
                connectionTimeout
            )
        }

        private fun downloadHttp(
            proxyServerAddress: String, downloadPath: String,
            downloadUrl: String, sha1: String, listener: ProgressListener, connectionTimeout: Int
        ): DownloadTask {
            return manager!!.startHttpDownloadTask(
                proxyServerAddress,
                downloadPath,
                downloadUrl,
                sha1,
                listener,
                connectionTimeout
            )
        }

        /**
         * Starts a download and returns its task; progress is reported through the listener passed
         * in.
         */
        fun downloadExternalData(
            proxyServerAddress: String, downloadPath: String, info: ExternalDataInfo,
            listener: ProgressListener, connectionTimeout: Int
        ): DownloadTask {
            // useAws selects the branch. The AWS branch uses awsParams, which must be non-null
            // then, and ignores url and sha1. The HTTP branch uses url and sha1 and ignores
            // awsParams.
            return if (info.useAws) {
                downloadAws(
                    proxyServerAddress,
                    downloadPath,
                    info.awsParams!!,
                    listener,
                    connectionTimeout
                )
            } else {
                downloadHttp(
                    proxyServerAddress,
                    downloadPath,
                    info.url,
                    info.sha1,
                    listener,
                    connectionTimeout
                )
            }
        }

    }

}
