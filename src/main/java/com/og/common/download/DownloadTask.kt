/*
 * Wraps one download Runnable. The constructor wires the progress recorders to the caller's
 * listener, submits the Runnable to the executor, and attaches completion and failure callbacks.
 * With a remote recorder, each update from either side stores that side's count and reports the
 * average of the local and remote counts. Without one, local progress goes straight through.
 * Listener calls and listener removal share the task's lock, so once cancel clears the listener,
 * no later callback reaches it.
 */
package com.og.common.download

import com.og.common.utils.ThreadUtils
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService

class DownloadTask {
    val id: String
    private val useProxy: Boolean
    private val future: CompletableFuture<Void>
    private var currentStatus: String
    private var listener: ProgressListener?
    private var localCurrent = 0L
    private var remoteCurrent = 0L

    constructor(
        id: String,
        executor: ExecutorService,
        internal: Runnable,
        localRecorder: ProgressRecorder,
        remoteRecorder: ProgressRecorder?,
        listener: ProgressListener?
    ) {
        this.id = id
        // A non-null remote recorder is the only sign that this download goes through a proxy.
        this.useProxy = remoteRecorder != null
        this.currentStatus = StatusDownloading
        this.listener = listener

        if (this.useProxy) {
            // 整合local与remote进度
            remoteRecorder!!.setListener(object : ProgressListener {
                override fun onProgressChanged(current: Long, total: Long) {
                    this@DownloadTask.remoteCurrent = current
                    // Example: remote 600 and local 200 report 400. The total comes from whichever
                    // recorder fired this update.
                    this@DownloadTask.progressChange(
                        (this@DownloadTask.remoteCurrent + this@DownloadTask.localCurrent) / 2,
                        total
                    )
                }

                override fun onComplete() {}
                override fun onFailed(err: Throwable) {}
            })

            localRecorder.setListener(object : ProgressListener {
                override fun onProgressChanged(current: Long, total: Long) {
                    this@DownloadTask.localCurrent = current
                    this@DownloadTask.progressChange(
                        (this@DownloadTask.remoteCurrent + this@DownloadTask.localCurrent) / 2,
                        total
                    )
                }

                override fun onComplete() {}
                override fun onFailed(err: Throwable) {}
            })
        } else {
            localRecorder.setListener(object : ProgressListener {
                override fun onProgressChanged(current: Long, total: Long) {
                    this@DownloadTask.progressChange(current, total)
                }

                override fun onComplete() {}
                override fun onFailed(err: Throwable) {}
            })
        }

        // The recorder listeners are set before the Runnable is submitted, so the Runnable's first
        // progress updates already reach them.
        this.future = CompletableFuture.runAsync(internal, executor)

        // Both callbacks are attached to the same future. A normal return runs complete, and an
        // exception from the Runnable runs failed.
        this.future.thenAccept { complete() }
        this.future.exceptionally { e ->
            failed(e)
            null
        }
    }

    @Synchronized
    private fun failed(e: Throwable) {
        listener?.onFailed(e)
        this.currentStatus = StatusFailed
    }

    @Synchronized
    private fun complete() {
        listener?.onComplete()
        this.currentStatus = StatusComplete
    }

    @Synchronized
    private fun progressChange(current: Long, total: Long) {
        listener?.onProgressChanged(current, total)
    }

    @Synchronized
    private fun unsetListener() {
        this.listener = null
    }

    fun cancel() {
        unsetListener()
        // Cancelling completes the future with a CancellationException, so the exceptionally
        // callback runs failed. Because the listener was cleared first, onFailed is not delivered,
        // but the status still becomes failed.
        this.future.cancel(true)
    }

    fun cancel(packageName: String) {
        unsetListener()
        // If packageName has no entry, there is no interrupt, and the call only clears the
        // listener and cancels the future.
        val thread = ThreadUtils.downloadThreadMap.remove(packageName)
        thread?.interrupt()
        this.future.cancel(true)
    }

    companion object {
        const val StatusDownloading = "downloading"
        const val StatusComplete = "complete"
        const val StatusFailed = "failed"
    }
}
