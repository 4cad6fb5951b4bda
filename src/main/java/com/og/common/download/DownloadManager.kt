/*
 * Builds DownloadTask objects for HTTP and AWS downloads, picking per request between a direct
 * client and a proxy route. Each public start method chooses the route by whether the proxy
 * address is empty, then hands off to a private builder. The builder creates the ProgressRecorder
 * objects, an id string and the Runnable that does the transfer. Every task gets the shared
 * executor, so its Runnable starts as soon as the DownloadTask is built. Proxy routes also pass a
 * remote recorder, while direct routes pass null, and that null is what DownloadTask uses to
 * decide whether to merge two progress streams.
 */
package com.og.common.download

import com.og.common.download.aws.AwsClient
import com.og.common.download.aws.AwsParams
import com.og.common.download.http.HttpClient
import com.og.common.download.proxy.ProxyClient
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class DownloadManager constructor(private val executor: ExecutorService) {

    /**
     * Example: useProxy true, downloadPath "/tmp/a", endpoint "e", bucket "b" and key "k" give
     * "aws-proxy-/tmp/a-e/b/k", and useProxy false gives the same string with a "direct" prefix.
     */
    private fun awsId(useProxy: Boolean, downloadPath: String, params: AwsParams): String {
        return when (useProxy) {
            true -> "aws-proxy-${downloadPath}-${params.endpoint}/${params.bucket}/${params.key}"
            false -> "aws-direct-${downloadPath}-${params.endpoint}/${params.bucket}/${params.key}"
        }
    }

    private fun awsProxy(
        proxyServerAddress: String,
        downloadPath: String,
        params: AwsParams,
        listener: ProgressListener,
        connectionTimeout: Int
    ): DownloadTask {

        // localProgressRecorder goes to the download call and remoteProgressRecorder to the
        // status-tracking call, and DownloadTask averages what the two report.
        val localProgressRecorder = ProgressRecorder()
        val remoteProgressRecorder = ProgressRecorder()

        return DownloadTask(
            awsId(true, downloadPath, params),
            executor,
            {

                // A new flag is made on each run and passed to both calls, so the tracking call
                // and the download call share it.
                val stopTracking = AtomicBoolean(false)

                // Tracking is called before the download, and the Runnable returns only after both
                // calls have returned. An exception from either call fails the task.
                ProxyClient.trackRemoteProxyStatusAws(
                    stopTracking,
                    proxyServerAddress,
                    params,
                    remoteProgressRecorder,
                    connectionTimeout
                )

                ProxyClient.proxyDownloadAws(
                    stopTracking,
                    proxyServerAddress,
                    downloadPath,
                    params,
                    localProgressRecorder,
                    connectionTimeout
                )

            },
            localProgressRecorder,
            remoteProgressRecorder,
            listener
        )
    }

    /**
     * The direct AWS route takes no connection timeout, so the value given to startAwsDownloadTask
     * is not used on this path.
     */
    private fun awsDirect(
        downloadPath: String,
        params: AwsParams,
        listener: ProgressListener
    ): DownloadTask {

        val localProgressRecorder = ProgressRecorder()

        // Passing null as the remote recorder makes DownloadTask forward local progress unchanged.
        return DownloadTask(
            awsId(false, downloadPath, params),
            executor,
            {

                val stopTracking = AtomicBoolean(false)

                AwsClient.downloadAws(
                    stopTracking,
                    params,
                    downloadPath,
                    localProgressRecorder
                )
            },
            localProgressRecorder,
            null,
            listener
        )
    }

    private fun httpId(useProxy: Boolean, downloadPath: String, downloadUrl: String): String {
        return when (useProxy) {
            true -> "http-proxy-${downloadPath}-$downloadUrl"
            false -> "http-direct-${downloadPath}-$downloadUrl"
        }
    }

    /**
     * sha1 reaches both the tracking call and the download call but is not part of the id, so two
     * requests that differ only by sha1 get the same id.
     */
    private fun httpProxy(
        proxyServerAddress: String,
        downloadPath: String,
        downloadUrl: String,
        listener: ProgressListener,
        connectionTimeout: Int,
        sha1: String
    ): DownloadTask {

        val localProgressRecorder = ProgressRecorder()
        val remoteProgressRecorder = ProgressRecorder()

        return DownloadTask(
            httpId(true, downloadPath, downloadUrl),
            executor,
            {

                val stopTracking = AtomicBoolean(false)

                ProxyClient.trackRemoteProxyStatusHttp(
                    stopTracking,
                    proxyServerAddress,
                    downloadUrl,
                    sha1,
                    remoteProgressRecorder,
                    connectionTimeout
                )

                ProxyClient.proxyDownloadHttp(
                    stopTracking,
                    proxyServerAddress,
                    downloadPath,
                    downloadUrl,
                    sha1,
                    localProgressRecorder,
                    connectionTimeout
                )

            },
            localProgressRecorder,
            remoteProgressRecorder,
            listener
        )
    }

    /**
     * There is no sha1 parameter here, so startHttpDownloadTask drops its sha1 on the direct
     * route.
     */
    private fun httpDirect(
        downloadPath: String,
        downloadUrl: String,
        listener: ProgressListener,
        connectionTimeout: Int
    ): DownloadTask {

        val localProgressRecorder = ProgressRecorder()

        return DownloadTask(
            httpId(false, downloadPath, downloadUrl),
            executor,
            {

                val stopTracking = AtomicBoolean(false)

                HttpClient.downloadHttp(
                    stopTracking,
                    downloadPath,
                    downloadUrl,
                    localProgressRecorder,
                    connectionTimeout
                )
            },
            localProgressRecorder,
            null,
            listener
        )
    }

    /**
     * Only an empty proxyServerAddress picks the direct route. For example, "" leads to
     * httpDirect, but " " leads to httpProxy. The transfer is already submitted to the executor
     * when this returns.
     */
    fun startHttpDownloadTask(
        proxyServerAddress: String,
        downloadPath: String,
        downloadUrl: String,
        sha1: String,
        listener: ProgressListener,
        connectionTimeout: Int
    ): DownloadTask {

        return when (proxyServerAddress.isEmpty()) {
            true -> httpDirect(downloadPath, downloadUrl, listener, connectionTimeout)
            false -> httpProxy(proxyServerAddress, downloadPath, downloadUrl, listener, connectionTimeout, sha1)
        }
    }


    /**
     * Same routing rule as startHttpDownloadTask, except that connectionTimeout reaches only the
     * proxy route.
     */
    fun startAwsDownloadTask(
        proxyServerAddress: String,
        downloadPath: String,
        params: AwsParams,
        listener: ProgressListener,
        connectionTimeout: Int
    ): DownloadTask {

        return when (proxyServerAddress.isEmpty()) {
            true -> awsDirect(downloadPath, params, listener)
            false -> awsProxy(proxyServerAddress, downloadPath, params, listener, connectionTimeout)
        }

    }




}
