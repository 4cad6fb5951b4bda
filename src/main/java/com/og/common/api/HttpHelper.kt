/*
 * Wraps each remote action in one public method that builds a JSON body, sends it through
 * serverData or deviceData and turns the reply into a value, or logs the failure and returns the
 * empty result. Both helpers go through post, which sends one blocking JSON POST with a fixed 5000
 * ms connect timeout and a read timeout chosen per call. serverData adds a timestamp and an MD5
 * token and may move the request to another origin through serverUrl. deviceData only checks
 * "succeed". isLocalIp stores the IP in AppUtils.localIp, and the promotion list and install
 * report send whatever it last stored.
 */
package com.og.common.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.og.common.Constants
import com.og.common.promotion.PromotionInfo
import com.og.common.sp.LocalDataUtils
import com.og.common.utils.AppUtils
import com.og.common.utils.GsonTools
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Locale

/**
 * Blocking calls to the game-center server (replies {"code":200,"data":...}) and to the local
 * device service (replies {"succeed":true,"data":...}). A call that fails logs and returns what its
 * caller treats as nothing: "", null, an empty list or false.
 *
 * The system property "og.server.origin" (e.g. http://127.0.0.1:8080) replaces the origin of the
 * game-center URLs of Constants; without it they are used as they are.
 */
object HttpHelper {
    /**
     * Tag of every error log line written here.
     */
    private const val tag = "http-helper"
    /**
     * In milliseconds: the connect timeout of every post, the default read timeout, and both
     * timeouts of getBitmap.
     */
    private const val timeout = 5000

    // 设备IP，网络未就绪时为空
    fun isLocalIp(): String {
        // AppUtils.localIp is overwritten even on failure, so a failed call resets it to ""
        // instead of keeping an older IP; data that is not a string, such as JSON null, also gives
        // "".
        AppUtils.localIp = try {
            deviceData(Constants.getIpUrl, JSONObject()) as? String ?: ""
        } catch (e: Exception) {
            Log.e(tag, "get ip failed : $e")
            ""
        }
        return AppUtils.localIp
    }

    fun getProxyServer(): String {
        return try {
            deviceData(Constants.getProxyServerUrl, JSONObject()) as? String ?: ""
        } catch (e: Exception) {
            Log.e(tag, "get proxy server failed : $e")
            ""
        }
    }

    fun getProcessList(): List<ProcessInfo>? {
        return try {
            // Missing data, or data that is not an array, makes the cast throw, and the catch
            // turns that into null.
            ProcessInfo.parseProcessList(deviceData(Constants.listAppUrl, JSONObject()) as JSONArray)
        } catch (e: Exception) {
            Log.e(tag, "get process list failed : $e")
            null
        }
    }

    fun stopApp(packageName: String) {
        try {
            // The reply is ignored, so the caller cannot tell success from a logged failure.
            deviceData(Constants.stopAppUrl, JSONObject().put("package_name", packageName))
        } catch (e: Exception) {
            Log.e(tag, "stop app:$packageName failed : $e")
        }
    }

    fun restoreData(packageName: String, path: String, timeoutMs: Int): Boolean {
        return try {
            // timeoutMs replaces only the read timeout; connecting still has 5000 ms.
            deviceData(Constants.restoreDataUrl,
                JSONObject().put("package_name", packageName).put("path", path), timeoutMs)
            true
        } catch (e: Exception) {
            Log.e(tag, "restore data of $packageName failed : $e")
            false
        }
    }

    fun installApp(info: DownloadInfo, path: String?, timeoutSec: Int): Boolean {
        return try {
            // A missing pkgData gives sha1 "" and type "apk"; a null path removes the "path" key,
            // because org.json's put drops a key whose value is null.
            val param = JSONObject()
                .put("package_name", info.packageName)
                .put("path", path)
                .put("sha1", info.pkgData?.sha1 ?: "")
                .put("install_pkg_type", info.pkgData?.installPkgType ?: "apk")
                .put("grant_all_permissions", info.grantAllPermissions)
                .put("disable_package_verification", info.disablePackageVerification)
                .put("allow_install_other_app", info.allowInstallOtherApp)
            // Seconds become milliseconds, e.g. 120 becomes a 120000 ms read timeout.
            deviceData(Constants.installAppUrl, param, timeoutSec * 1000)
            true
        } catch (e: Exception) {
            Log.e(tag, "install ${info.packageName} failed : $e")
            false
        }
    }

    fun ugApiGetFolderInfoList(): List<FolderInfo>? {
        return try {
            // getJSONArray throws when "list" is absent, including when the reply had no data, so
            // that case also returns null.
            FolderInfo.parseFolderInfoList(serverData(Constants.ugApiFolderList, JSONObject()).getJSONArray("list"))
        } catch (e: Exception) {
            Log.e(tag, "get folder list failed : $e")
            null
        }
    }

    fun ugApiGetPromotionList(ctx: Context, limit: Int, page: Int, gaid: String?, type: String): Pair<List<PromotionInfo>, Int> {
        return try {
            val param = PromotionListParam(AppUtils.localIp, limit, page, System.currentTimeMillis(),
                gaid ?: "", Locale.getDefault().toString(), type, "")
            // Gson serializes the parameter object, so the body's keys follow that class's field
            // names.
            val body = JSONObject(GsonTools.toJson(param))
            // serverData hashes the body before it adds its own token, so a token field left from
            // the parameter object would be included in the digest.
            body.remove("token")
            val data = serverData(Constants.ugApiPromotionList, body)
            // A missing "count" reads as 0.
            Pair(PromotionInfo.parsePromotionList(ctx, data.getJSONArray("list")), data.optInt("count"))
        } catch (e: Exception) {
            Log.e(tag, "get promotion list failed : $e")
            Pair(emptyList(), 0)
        }
    }

    fun ugApiGetDesktopGameInfo(limit: Int, page: Int): Pair<List<DownloadInfo>, Int> {
        return try {
            val data = serverData(Constants.ugApiGameList, JSONObject().put("limit", limit).put("page", page))
            // Unlike the folder list, a missing "list" does not throw here: optJSONArray passes
            // null on to the parser.
            Pair(DownloadInfo.parseDownloadInfo(data.optJSONArray("list")), data.optInt("count"))
        } catch (e: Exception) {
            Log.e(tag, "get desktop game list failed : $e")
            Pair(emptyList(), 0)
        }
    }

    fun ugApiGetExternalData(packageName: String): ExternalDataInfo? {
        return try {
            // The parser gets the whole data object, which is an empty object when the reply had
            // none.
            ExternalDataInfo.parseExternalData(
                serverData(Constants.ugApiGetExternalDataInfo, JSONObject().put("package_name", packageName)))
        } catch (e: Exception) {
            Log.e(tag, "get external data of $packageName failed : $e")
            null
        }
    }

    fun ugApiInfoPromotionInstallation(ctx: Context, offerId: String, packageName: String) {
        try {
            // device_ip is the last value stored by isLocalIp, or "" if it never succeeded.
            serverData(Constants.ugApiPromotionInstall, JSONObject().put("offer_id", offerId)
                .put("package_name", packageName).put("device_ip", AppUtils.localIp)
                .put("device_id", AppUtils.getDeviceId(ctx) ?: ""))
        } catch (e: Exception) {
            Log.e(tag, "report install of $packageName failed : $e")
        }
    }

    fun eventUpdateHttp(eventType: String, packageName: String, channel: String) {
        try {
            // A null OAID is sent as an empty device_id.
            serverData(Constants.event_update_url, JSONObject().put("event_type", eventType)
                .put("package_name", packageName).put("channel", channel)
                .put("device_id", LocalDataUtils.getDeviceOaid() ?: ""))
        } catch (e: Exception) {
            Log.e(tag, "behavior record $eventType failed : $e")
        }
    }

    fun eventAdDesktopUpdateHttp(eventType: Int, adRequestId: String?) {
        try {
            serverData(Constants.event_ad_update_url, JSONObject().put("event_type", eventType)
                .put("ad_request_id", adRequestId ?: "").put("device_id", LocalDataUtils.getDeviceOaid() ?: ""))
        } catch (e: Exception) {
            Log.e(tag, "ad record $eventType failed : $e")
        }
    }

    fun getBitmap(url: String): Bitmap? {
        return try {
            // A plain GET with no JSON; a non-2xx status makes inputStream throw, and undecodable
            // bytes make decodeStream return null.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            try {
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                // Runs after use has closed the stream, whether decoding succeeded or threw.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e(tag, "get bitmap $url failed : $e")
            null
        }
    }

    /**
     * Posts to the game-center server with timestamp and token (MD5 hex of the body without the
     * token) and returns its "data", or an empty object when it has none.
     */
    private fun serverData(url: String, param: JSONObject): JSONObject {
        // The timestamp goes in before the digest so that it is covered by the token; this changes
        // the caller's object.
        param.put("timestamp", System.currentTimeMillis())
        // The hash covers the exact string that is sent, minus the token, e.g.
        // {"limit":10,"page":1,"timestamp":T} for the game list.
        val bytes = MessageDigest.getInstance("MD5").digest(param.toString().toByteArray())
        // Each byte becomes two lowercase hex digits, and a negative byte such as -1 prints as ff,
        // giving 32 characters for the 16-byte digest.
        param.put("token", bytes.joinToString("") { "%02x".format(it) })
        val res = post(serverUrl(url), param, timeout)
        // A missing "code" throws JSONException; any code other than 200 throws IOException; the
        // public caller catches both.
        if (res.getInt("code") != HttpURLConnection.HTTP_OK) {
            throw IOException("request failed : $res")
        }
        // A missing or non-object "data" gives an empty object, so callers' getJSONArray calls
        // throw instead of hitting null.
        return res.optJSONObject("data") ?: JSONObject()
    }

    private fun deviceData(url: String, param: JSONObject, timeoutMs: Int = timeout): Any? {
        val res = post(url, param, timeoutMs)
        // A reply without "succeed" throws JSONException.
        if (!res.getBoolean("succeed")) {
            throw IOException("not succeed : ${res.opt("data")}")
        }
        // Returns raw data of any type (string, array, JSONObject.NULL or null), and each caller
        // casts it.
        return res.opt("data")
    }

    private fun serverUrl(url: String): String {
        // The property is read on every call, so setting it at run time redirects later requests.
        val origin = System.getProperty("og.server.origin") ?: return url
        // A trailing slash on the origin is dropped, then only the raw path of the URL is
        // appended, so any query or fragment of the Constants URL is lost.
        return origin.trimEnd('/') + URI.create(url).rawPath
    }

    private fun post(url: String, param: JSONObject, timeoutMs: Int): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeout
            // The connect timeout stays at 5000 ms for every call; only the read timeout follows
            // timeoutMs.
            connection.readTimeout = timeoutMs
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doInput = true
            connection.doOutput = true
            // The body is sent as UTF-8 bytes, and use closes the output stream before the
            // response is read.
            connection.outputStream.use { it.write(param.toString().toByteArray()) }
            // Any status other than 200, even another 2xx, throws before the body is read.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("http failed : ${connection.responseCode}")
            }
            // A reply that is not a JSON object throws JSONException.
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // In finally, so the connection is released on every path, including a throw.
            connection.disconnect()
        }
    }
}
