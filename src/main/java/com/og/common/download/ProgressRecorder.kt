/*
 * Keeps running byte counts for one transfer and forwards them to at most one listener. It sends
 * at most one report per 1000 ms or more.
 */
package com.og.common.download

import java.util.concurrent.atomic.AtomicLong

class ProgressRecorder {
    private var total = AtomicLong(0)
    private var current = AtomicLong(0)
    private var mListener: ProgressListener? = null
    private var latestReportProgressTime: Long = 0

    fun setTotal(total: Long) {
        this.total.set(total)
    }

    fun addCurrent(current: Long) {
        this.current.addAndGet(current)
        onProgressChanged()
    }

    fun setCurrent(current: Long) {
        this.current.set(current)
        onProgressChanged()
    }

    @Synchronized
    fun setListener(listener: ProgressListener?) {
        this.mListener = listener
    }

    @Synchronized
    fun unsetListener() {
        mListener = null
    }

    @Synchronized
    private fun onProgressChanged() {
        if (mListener == null) {
            return
        }

        val t = System.currentTimeMillis()
        // latestReportProgressTime starts at 0, so the first update is reported at once. Updates
        // within 1000 ms of the last report are dropped, and nothing sends a dropped value later.
        if (t - latestReportProgressTime > 1000) {
            latestReportProgressTime = t
            mListener?.onProgressChanged(current.get(), total.get())
        }
    }
}
