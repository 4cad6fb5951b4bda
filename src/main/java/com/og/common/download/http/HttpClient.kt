/*
 * Downloads a URL to a file over HttpURLConnection in two requests. First a HEAD request gets the
 * total size, then a GET request streams the body. Progress goes to a ProgressRecorder, and an
 * AtomicBoolean is checked before starting and after each read to allow cancellation.
 * getDownloadFileSize reports an unknown size as 0 rather than failing. downloadHttp throws when
 * the GET status is not 200.
 */
package com.og.common.download.http

import android.util.Log
import com.og.common.download.ProgressRecorder
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

class HttpClient {

    companion object {
        private const val tag = "http-client"

        /**
         * Returns 0 for any status other than 200 or 206, or when the relevant header is absent.
         */
        fun getDownloadFileSize(urlStr: String, method: String, body: ByteArray?,
                                propertyMap:Map<String, String>, connectionTimeout: Int): Long {
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection

            conn.connectTimeout = connectionTimeout
            conn.requestMethod = method

            for (item in propertyMap) {
                conn.setRequestProperty(item.key, item.value)
            }

            // doOutput must be decided before connect(), because request settings cannot change
            // once the connection is open.
            if (body!=null) {
                conn.doOutput = true
            } else {
                conn.doOutput = false
            }
            conn.doInput = true

            conn.connect()
            // The body is written after connect() and before responseCode is first read, which is
            // when the response is awaited.
            if (body!=null) {
                val printWriter = conn.outputStream
                printWriter.write(body)
                printWriter.flush()
                printWriter.close()
            }

            if (conn.responseCode == HttpURLConnection.HTTP_OK || conn.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                if (conn.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // 请求range后的回复格式: Content-Range "bytes 2038-33186/33187"
                    // 最后的数字 为文件总长度
                    val headers = conn.getHeaderField("Content-Range") ?: return 0
                    val regex = Regex("/")
                    // Splitting "bytes 2038-33186/33187" on "/" gives ["bytes 2038-33186",
                    // "33187"]. dropLastWhile removes any empty trailing pieces, and the last
                    // piece, 33187, is taken as the total.
                    val groups = headers.split(regex).dropLastWhile { it.isEmpty() }
                    val numbers = groups.toTypedArray()
                    if (numbers.isNotEmpty()) {
                        return numbers[numbers.size - 1].toLong()
                    } else {
                        return 0
                    }
                } else {
                    val str = conn.getHeaderField("Content-Length") ?: return 0
                    // For a 200 reply the size comes straight from Content-Length. A non-numeric
                    // value makes toLong throw.
                    return str.toLong()

                }
            } else {
                return 0
            }
        }

        fun downloadHttp(cFlag: AtomicBoolean, downloadPath: String, downloadUrl: String,
                                 recorder: ProgressRecorder, connectionTimeout: Int) {
            if (cFlag.get()) {
                Log.w(tag, "http download: cancelled")
                return
            }

            // A HEAD request with no extra headers and no body. A result of 0 still reaches
            // setTotal, meaning the size is unknown.
            val downloadFileSize = getDownloadFileSize(downloadUrl, "HEAD", null, mapOf(), connectionTimeout)
            Log.d(tag, "Http打印安装包的总大小" + downloadFileSize)
            recorder.setTotal(downloadFileSize)

            val url = URL(downloadUrl)
            val conn = url.openConnection() as HttpURLConnection

            conn.connectTimeout = connectionTimeout // 连接网路超时
            conn.requestMethod = "GET"
            conn.setRequestProperty("Content-Type", "application/json")

            conn.doInput = true
            conn.doOutput = false
            conn.connect()

            // Only 200 counts as success here, so a 206 reply is also reported as a failure.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                // error responses carry their body on the error stream
                val errStr = (conn.errorStream ?: conn.inputStream).bufferedReader().use {
                    val sb = StringBuilder()
                    var line = it.readLine()
                    while (line != null) {
                        sb.append(line).append("\n")
                        line = it.readLine()
                    }
                    sb.toString()
                }
                Log.e(tag, "http download failed:$errStr")
                // The server's response text becomes the exception message, so the caller sees why
                // the request failed.
                throw RuntimeException(errStr)
            }

            val file = File(downloadPath)
            val fileStream = FileOutputStream(file)
            val stream = conn.inputStream
            val buffer = ByteArray(4096)
            var readLen: Int

            try {
                // Same chunk loop as the S3 download: it stops at -1, and a chunk read after
                // cancellation is dropped before it is written.
                while (stream.read(buffer).also { readLen = it } > 0) {
                    if (cFlag.get()) {
                        Log.w(tag, "http download: cancelled")
                        break
                    }
                    fileStream.write(buffer, 0, readLen)
                    recorder.addCurrent(readLen.toLong())
                }
            } finally {
                // Both streams are closed on completion, cancellation or a read or write error.
                stream.close()
                fileStream.close()
            }
        }
    }

}
