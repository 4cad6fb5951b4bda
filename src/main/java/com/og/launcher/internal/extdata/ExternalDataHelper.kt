/*
 * Manages a temporary file in the app's external downloads folder and starts external-data
 * downloads through Downloader with the proxy address from HttpHelper. Because downloads go
 * through Downloader, its init must have run first. Download info is looked up per package name
 * through HttpHelper.
 */
package com.og.launcher.internal.extdata

import android.content.Context
import android.os.Environment
import android.util.Log
import com.og.common.api.ExternalDataInfo
import com.og.common.api.HttpHelper
import com.og.common.download.DownloadTask
import com.og.common.download.ProgressListener
import com.og.launcher.internal.download.Downloader
import java.io.File

class ExternalDataHelper {

    companion object {

        private const val tag = "external-data-helper"

        private fun downloadExternalDataToLocal(
            downloadPath: String, info: ExternalDataInfo,
            listener: ProgressListener, connectionTimeout: Int
        ): DownloadTask {
            // The proxy address is read again each time a download starts.
            val proxyServerAddress = HttpHelper.getProxyServer()
            return Downloader.downloadExternalData(
                proxyServerAddress,
                downloadPath,
                info,
                listener,
                connectionTimeout
            )
        }

        /**
         * Returns the temp file path after deleting any file already there. It returns null when
         * there is no external downloads dir or when the delete step throws. The file itself is
         * not created here.
         */
        fun clearAndGetLocalStoragePath(ctx: Context): String? {
            val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (dir == null) {
                Log.e(tag, "clearAndGetLocalStoragePath error: no download dir")
                return null
            }
            val f = File(dir.path, "external.data_tmp")
            var ret: String? = null
            try {
                if (f.exists()) {
                    // The delete result is not checked, so the path is returned even if the file
                    // still exists.
                    f.delete()
                }
                ret = f.path
            } catch (e: Exception) {
                Log.e(tag, "clearAndGetLocalStoragePath error : $e")
                e.printStackTrace()
            }
            return ret
        }

        fun deleteExternalTmp(ctx: Context) {
            // Runs only for the deletion side effect; the returned path is discarded.
            clearAndGetLocalStoragePath(ctx)
        }

        fun getExternalDataInfo(packageName: String): ExternalDataInfo? {
            return HttpHelper.ugApiGetExternalData(packageName)
        }

        fun tryDownloadExternalData(
            downloadPath: String, info: ExternalDataInfo,
            listener: ProgressListener, connectionTimeout: Int
        ): DownloadTask {
            return downloadExternalDataToLocal(
                downloadPath,
                info,
                listener,
                connectionTimeout
            )

        }
    }

}
