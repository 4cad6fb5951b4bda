package com.og.common.download

/**
 * DownloadTask calls these while holding its lock, so implementations should not block.
 */
interface ProgressListener {
    /**
     * 进度变更
     *
     * @param current current bytes
     * @param total   total bytes
     */

    fun onProgressChanged(current: Long, total: Long)

    /**
     * 完成
     */
    fun onComplete()

    /**
     * 失败
     *
     * @param err exception
     */
    fun onFailed(err: Throwable)
}
