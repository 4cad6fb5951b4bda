/*
 * Asks a proxy server to fetch a file on the client's behalf, either from a plain URL plus SHA-1
 * or from AWS parameters. The results are either streamed into a local file or followed as
 * server-sent progress events. Each public method resolves a fixed path against the proxy address
 * and POSTs a JSON body. On HTTP 200 it feeds byte counts or parsed status into the
 * ProgressRecorder; any other code is logged and thrown as RuntimeException. Both download methods
 * first call getDownloadFileSize with the same body to set the recorder total, then send a second
 * POST that streams the bytes.
 */
package com.og.common.download.proxy

import android.util.Log
import com.og.common.download.ProgressRecorder
import com.og.common.download.aws.AwsParams
import com.og.common.download.http.SseEvent
import com.og.common.download.http.SseReader
import com.og.common.utils.ThreadUtils
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no instance state; every entry point is in the companion object and is called through the
 * class name.
 */
class ProxyClient {
    companion object {
        private const val tag = "proxy-client"

        /**
         * 获取下载文件大小
         * @param urlStr 下载地址
         * @param method 请求方法
         * @param body 请求体
         * @param propertyMap 请求头
         * @param connectionTimeout 连接超时
         */
        @Throws(Exception::class)
        private fun getDownloadFileSize(
            urlStr: String,
            method: String,
            body: ByteArray?,
            propertyMap: Map<String, String>,
            connectionTimeout: Int
        ): Long {
            // Opens its own connection, separate from the download connection, so this request and
            // the later download are two independent POSTs to the same URL.
            val url = URL(urlStr)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = connectionTimeout
            connection.requestMethod = method
            for ((key, value) in propertyMap) {
                connection.setRequestProperty(key, value)
            }
            // getOutputStream on HttpURLConnection requires doOutput, so output is switched on
            // only when a body will be written.
            if (body != null) connection.doOutput = true else connection.doOutput = false
            connection.doInput = true
            connection.connect()
            if (body != null) {
                val outputStream = connection.outputStream
                outputStream.write(body)
                outputStream.flush()
                outputStream.close()
            }
            var fileLength: Long = 0
            // Only 200 and 206 produce a size; any other status returns 0 without an exception,
            // and callers pass that 0 on as the total.
            if (connection.responseCode == HttpURLConnection.HTTP_OK || connection.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                if (connection.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // For 206 the full size follows the slash in Content-Range. For example,
                    // "bytes 0-99/5000" gives 5000. A missing header returns 0, and a non-numeric
                    // size makes toLong throw NumberFormatException.
                    val contentRange = connection.getHeaderField("Content-Range") ?: return 0
                    // dropLastWhile drops trailing empty pieces, so "bytes 0-99/5000/" splits to
                    // ["bytes 0-99","5000",""] and the last kept piece is still "5000".
                    val ranges =
                        contentRange.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (ranges.isNotEmpty()) {
                        fileLength = ranges[ranges.size - 1].toLong()
                    }
                } else {
                    // For 200 the size is Content-Length itself; a missing header returns 0, and a
                    // non-numeric value throws out of the method.
                    val contentLength = connection.getHeaderField("Content-Length") ?: return 0
                    fileLength = contentLength.toLong()
                }
            }
            return fileLength
        }

        /**
         * 服务端代理下载文件
         * @param cFlag 取消标志
         * @param proxyServerApiAddress ip代理服务器地址
         * @param downloadPath 下载保存的路径
         * @param downloadUrl 下载文件的url
         * @param sha1 sha_1 hash值
         * @param recorder 进度记录器
         * @param connectionTimeout 连接超时时间
         */
        @Throws(Exception::class)
        fun proxyDownloadHttp(
            cFlag: AtomicBoolean,
            proxyServerApiAddress: String,
            downloadPath: String,
            downloadUrl: String, sha1: String,
            recorder: ProgressRecorder,
            connectionTimeout: Int
        ) {
            // A cancel seen before starting returns quietly here, while the other three public
            // methods throw InterruptedException in the same case.
            if (cFlag.get()) {
                Log.w(tag, "proxyDownloadHttp: cancelled")
                return
            }
            val thread = Thread.currentThread()
            // Stores the current thread under downloadUrl in ThreadUtils.downloadThreadMap; the
            // copy loop checks this same thread's interrupt flag between reads.
            ThreadUtils.downloadThreadMap.put(downloadUrl, thread)
            var total: Long
            val resolve = URI.create(proxyServerApiAddress).resolve("/http/proxy/download")
            val apiUrl = resolve.toString()
            val body = JSONObject()
            body.put("download_url", downloadUrl)
            body.put("sha_1", sha1)
            // Kotlin's toByteArray encodes as UTF-8, and the same bytes are sent in both the size
            // request and the download request.
            val bodyBytes = body.toString().toByteArray()
            val properties = HashMap<String, String>()
            properties["Content-Type"] = "application/json"
            // This first POST only reads response headers to learn the size, so the server
            // receives the download request twice.
            total = this.getDownloadFileSize(
                apiUrl,
                "POST",
                bodyBytes,
                properties,
                connectionTimeout,
            )
            Log.d(tag, "Http2安装包总大小" + total)
            recorder.setTotal(total)
            val url = URL(apiUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = connectionTimeout
            // Unlike the size request, a read timeout is set here, so a stalled body makes read
            // throw SocketTimeoutException after connectionTimeout milliseconds.
            connection.readTimeout = connectionTimeout
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doInput = true
            connection.doOutput = true
            // 发起请求
            connection.connect()
            // 请求体
            val outputStream: OutputStream = connection.outputStream
            outputStream.write(bodyBytes)
            outputStream.flush()
            outputStream.close()
            // Only 200 is streamed; a 206 goes to the error branch, even though
            // getDownloadFileSize accepts it.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val file = File(downloadPath)
                // FileOutputStream creates or truncates the file at downloadPath, so each call
                // writes from byte zero rather than appending.
                val outputStream1: OutputStream = FileOutputStream(file)
                val inputStream = connection.inputStream
                val buffer = ByteArray(4096)
                try {
                    var count = 0
                    // read returns -1 at end of stream, and a zero-length read also ends the loop;
                    // exactly count bytes are written each pass, so the recorder advances by what
                    // reached the file.
                    while ((inputStream.read(buffer).also { count = it }) > 0) {
                        // Both cancel and interrupt return normally after finally closes the
                        // streams, so the caller sees no exception and the file holds only what
                        // was copied so far.
                        if (cFlag.get()) {
                            Log.w(tag, "proxyDownloadHttp: cancelled")
                            return
                        }
                        Log.d(tag, "当前线程" + thread)
                        // isInterrupted only reads the flag and does not clear it, so code that
                        // runs afterwards on this thread still sees the interrupt.
                        if (thread.isInterrupted) {
                            Log.d(tag, "取消下载了")
                            return
                        }
                        outputStream1.write(buffer, 0, count)
                        recorder.addCurrent(count.toLong())
                    }
                } finally {
                    // 关闭流
                    inputStream.close()
                    outputStream1.close()
                }
                return
            }
            // Reached for every non-200 status: the code is logged and thrown as RuntimeException,
            // and finally closes the error stream only when the server supplied one.
            try {
                Log.e(
                    tag,
                    "proxyDownloadHttp failed : wrong code(" + connection.responseCode + ")"
                )
                throw RuntimeException("wrong code : " + connection.responseCode)
            } finally {
                connection.errorStream?.close()
            }
        }

        /**
         * 跟踪服务端代理任务状态
         * @param cFlag 取消标志
         * @param proxyServerApiAddress ip代理服务器地址
         * @param downloadUrl 下载文件的url
         * @param sha1 sha_1 hash值
         * @param recorder 进度记录器
         * @param connectionTimeout 连接超时时间
         */
        @Throws(Exception::class)
        fun trackRemoteProxyStatusHttp(
            cFlag: AtomicBoolean,
            proxyServerApiAddress: String,
            downloadUrl: String,
            sha1: String,
            recorder: ProgressRecorder,
            connectionTimeout: Int
        ) {
            // Cancel before starting throws InterruptedException instead of returning.
            if (cFlag.get()) throw InterruptedException("cancel flag true")
            // Sends the same download_url and sha_1 fields as proxyDownloadHttp, but to the SSE
            // check_task endpoint, which answers with a stream of status events.
            val resolve = URI.create(proxyServerApiAddress).resolve("/http/proxy/sse/check_task")
            val apiUrl = resolve.toString()

            val body = JSONObject()
            body.put("download_url", downloadUrl)
            body.put("sha_1", sha1)
            val bodyBytes = body.toString().toByteArray()
            val url = URL(apiUrl)
            val connection = url.openConnection() as HttpURLConnection
            // No read timeout is set, so readNextEvent can block for as long as the server keeps
            // the stream open without sending.
            connection.connectTimeout = connectionTimeout
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doInput = true
            connection.doOutput = true

            connection.connect()
            // 请求体
            val outputStream = connection.outputStream
            outputStream.write(bodyBytes)
            outputStream.flush()
            outputStream.close()
            // 获取响应
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = BufferedInputStream(connection.inputStream)
                val sseReader = SseReader(inputStream)
                // One status object is reused for every event; parseStatus overwrites all its
                // fields, so after the loop it holds the last event read.
                val status = ProxyRemoteTaskStatus()
                try {
                    // The do-while reads at least one event and stops only when an event sets over
                    // to true; success then decides between a normal return and an exception
                    // carrying the server's error text.
                    do {
                        if (cFlag.get()) throw InterruptedException("cancel flag true")
                        // An interrupt returns without an exception, whereas the cancel flag
                        // throws, so the two kinds of stop look different to callers.
                        if (Thread.currentThread().isInterrupted) {
                            Log.d(tag, "取消下载了")
                            return
                        }
                        // An event whose data is null leaves status unchanged, and the previous
                        // values are sent to the recorder again.
                        val event: SseEvent = sseReader.readNextEvent()
                        ProxyRemoteTaskStatus.parseStatus(event.data, status)
                        Log.d(tag, "Http3安装包总大小" + status.total)
                        // Total and current are replaced rather than added to, because each event
                        // carries absolute progress. For example, current 300 then 700 sets the
                        // recorder to 700, not 1000.
                        recorder.setTotal(status.total)
                        recorder.setCurrent(status.current)
                    } while (!status.over)
                    if (!status.success) {
                        throw Exception("remote proxy failed : " + status.error)
                    }
                } finally {
                    // The reader, the buffered wrapper and the raw connection stream are closed in
                    // turn, on success, failure or cancel alike.
                    sseReader.close()
                    inputStream.close()
                    connection.inputStream.close()
                }
                return
            }
            try {
                Log.e(
                    tag,
                    "trackRemoteProxyStatusHttp failed : wrong code(" + connection.responseCode + ")"
                )
                throw RuntimeException("wrong code : " + connection.responseCode)
            } finally {
                connection.errorStream?.close()
            }
        }

        /**
         * 跟踪服务端代理aws任务状态
         * @param cFlag 取消标志
         * @param proxyServerApiAddress ip代理服务器地址
         * @param params aws参数
         * @param recorder 进度记录器
         * @param connectionTimeout 连接超时时间
         */
        @Throws(Exception::class)
        fun trackRemoteProxyStatusAws(
            cFlag: AtomicBoolean,
            proxyServerApiAddress: String,
            params: AwsParams,
            recorder: ProgressRecorder,
            connectionTimeout: Int
        ) {
            if (cFlag.get()) throw InterruptedException("cancel flag true")
            val body = JSONObject()
            // The body wraps AwsParams.toJson() under aws_params in place of the URL and hash
            // fields that the plain HTTP variants send.
            body.put("aws_params", params.toJson())
            val bodyBytes = body.toString().toByteArray()
            // Targets the AWS check_task SSE endpoint; the event loop that follows handles cancel,
            // interrupt and over/success exactly as in trackRemoteProxyStatusHttp.
            val resolve = URI.create(proxyServerApiAddress).resolve("/aws/proxy/sse/check_task")
            val apiUrl = resolve.toString()
            val url = URL(apiUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = connectionTimeout
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doInput = true
            connection.doOutput = true
            // 发起请求
            connection.connect()
            // 请求体
            val outputStream = connection.outputStream
            outputStream.write(bodyBytes)
            outputStream.flush()
            outputStream.close()
            // 获取响应
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = BufferedInputStream(connection.inputStream)
                val sseReader = SseReader(inputStream)
                val status = ProxyRemoteTaskStatus()
                try {
                    do {
                        if (cFlag.get()) throw InterruptedException("cancel flag true")
                        if (Thread.currentThread().isInterrupted) {
                            Log.d(tag, "取消下载了")
                            return
                        }
                        val event: SseEvent = sseReader.readNextEvent()
                        ProxyRemoteTaskStatus.parseStatus(event.data, status)
                        // Logs the whole snapshot through ProxyRemoteTaskStatus.toString on each
                        // event, including the error text.
                        Log.d(tag, "proxyDownloadHttp: $status")
                        Log.d(tag, "Http4安装包总大小" + status.total)
                        recorder.setTotal(status.total)
                        recorder.setCurrent(status.current)
                    } while (!status.over)
                    if (!status.success) {
                        throw Exception("remote proxy failed : " + status.error)
                    }
                } finally {
                    sseReader.close()
                    inputStream.close()
                    connection.inputStream.close()
                }
                return
            }
            try {
                Log.e(
                    tag,
                    "trackRemoteProxyStatusAws failed : wrong code(" + connection.responseCode + ")"
                )
                throw RuntimeException("wrong code : " + connection.responseCode)
            } finally {
                connection.errorStream?.close()
            }
        }

        /**
         * 服务端代理下载aws
         * @param cFlag 取消标志
         * @param proxyServerApiAddress ip代理服务器地址
         * @param downloadPath 下载保存的路径
         * @param params aws参数
         * @param recorder 进度记录器
         * @param connectionTimeout 连接超时时间
         */
        @Throws(Exception::class)
        fun proxyDownloadAws(
            cFlag: AtomicBoolean,
            proxyServerApiAddress: String,
            downloadPath: String,
            params: AwsParams,
            recorder: ProgressRecorder,
            connectionTimeout: Int
        ) {
            // Unlike proxyDownloadHttp, a cancel here throws InterruptedException, and no thread
            // is stored in ThreadUtils.downloadThreadMap.
            if (cFlag.get()) throw InterruptedException("cancel flag true")
            var total: Long
            val resolve = URI.create(proxyServerApiAddress).resolve("/aws/proxy/download")
            val apiUrl = resolve.toString()
            val body = JSONObject()
            body.put("aws_params", params.toJson())
            val bodyBytes = body.toString().toByteArray()
            val properties = HashMap<String, String>()
            properties["Content-Type"] = "application/json"
            // Same two-request pattern as the HTTP variant: the size probe POSTs the aws_params
            // body first, and the download repeats it.
            total = this.getDownloadFileSize(
                apiUrl,
                "POST",
                bodyBytes,
                properties,
                connectionTimeout,
            )

            Log.d(tag, "Http5安装包总大小" + total)
            recorder.setTotal(total)
            val url = URL(apiUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = connectionTimeout
            connection.readTimeout = connectionTimeout
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doInput = true
            connection.doOutput = true
            // 发起请求
            connection.connect()
            // 请求体
            val outputStream: OutputStream = connection.outputStream
            outputStream.write(bodyBytes)
            outputStream.flush()
            outputStream.close()
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val file = File(downloadPath)
                val outputStream1: OutputStream = FileOutputStream(file)
                val inputStream = connection.inputStream
                val buffer = ByteArray(4096)
                try {
                    var count = 0
                    while ((inputStream.read(buffer).also { count = it }) > 0) {
                        // A cancel during the copy throws InterruptedException after finally
                        // closes both streams, while an interrupt returns normally.
                        if (cFlag.get()) throw InterruptedException("cancel flag true")
                        if (Thread.currentThread().isInterrupted) {
                            Log.d(tag, "取消下载了")
                            return
                        }
                        outputStream1.write(buffer, 0, count)
                        recorder.addCurrent(count.toLong())
                    }
                } finally {
                    // 关闭流
                    inputStream.close()
                    outputStream1.close()
                }
            } else {
                try {
                    Log.e(
                        tag,
                        "proxyDownloadAws failed : wrong code(" + connection.responseCode + ")"
                    )
                    throw RuntimeException("wrong code : " + connection.responseCode)
                } finally {
                    connection.errorStream?.close()
                }
            }
        }
    }
}
