/*
 * Gathers package manager helpers, a root install through su, and device id generation.
 * checkInstance, deleteApk, launchApp and getVersionCode query or act on other packages by name.
 * installSilent pipes a pm install command into a su shell and judges success from the error
 * output. getDeviceId returns the stored OAID or builds one from the OAID library, falling back to
 * the Android ID plus a persisted random UUID.
 */
package com.og.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.og.common.sp.LocalDataUtils
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.UUID

/**
 * App信息工具类
 */

object AppUtils {
    const val tag = "AppUtils"
    var localIp = ""
    fun checkInstance(packageManager: PackageManager, packageName: String): Boolean {
        val installedApplications: List<ApplicationInfo>

        // API 33 added the ApplicationInfoFlags overload; older versions take the int flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            installedApplications = packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
        } else {
            installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        }
        if (installedApplications.isNotEmpty()) {
            for (ai in installedApplications) {
                // Linear scan that returns true on the first exact package name match.
                if (TextUtils.equals(ai.packageName, packageName)) {
                    return true
                }
            }
        }
        return false
    }

    fun deleteApk(ctx: Context, packageName: String) {
        try {
            val packageURI: Uri = Uri.fromParts("package", packageName, null)

            // Opens the system uninstall screen, where the user still has to confirm; any launch
            // error is swallowed.
            val uninstall = Intent(Intent.ACTION_DELETE, packageURI)
            ctx.startActivity(uninstall)
        } catch (e: Exception) {
        }
    }

    fun launchApp(ctx: Context, packageName: String) {
        val manager = ctx.packageManager
        val launcherIntent = manager.getLaunchIntentForPackage(packageName)
        if (launcherIntent != null) {
            ctx.startActivity(launcherIntent)
        } else {
            Log.e(tag, "get launcher intent failed for : $packageName")
        }
    }

    fun getVersionCode(context: Context, packageName: String?): Int {
        try {
            // A null name becomes an empty string, which getPackageInfo cannot find, so the method
            // returns 0; 0 is also the result for any package that is not installed.
            return context.packageManager.getPackageInfo(packageName ?: "", 0).versionCode
        } catch (e: Exception) {
        }
        return 0
    }



    /**
     * 静默安装
     *
     * @param path apk路径
     * @return 是否安装成功
     */
    fun installSilent(path: String): Boolean {
        // 静默安装需要root权限
        var result = false
        var dataOutputStream: DataOutputStream? = null
        var errorStream: BufferedReader? = null
        try {
            // 申请su权限
            val process = Runtime.getRuntime().exec("su")
            dataOutputStream = DataOutputStream(process.outputStream)
            // 执行pm install命令，路径按shell单引号转义
            val command = "pm install -r '" + path.replace("'", "'\\''") + "'\n"
            dataOutputStream.write(command.toByteArray(Charset.forName("utf-8")))
            dataOutputStream.flush()
            // Ending the su shell lets waitFor return.
            dataOutputStream.writeBytes("exit\n")
            dataOutputStream.flush()
            process.waitFor()
            errorStream = BufferedReader(InputStreamReader(process.errorStream))
            val builder = StringBuilder()
            var msg: String?
            while ((errorStream.readLine().also { msg = it }) != null) {
                builder.append(msg)
            }
            android.util.Log.d(tag, "install msg is $builder")
            // 错误输出中不含Failure即视为安装成功
            result = !builder.toString().contains("Failure")
        } catch (e: java.lang.Exception) {
            android.util.Log.e(tag, "静默安装失败" + e.message)
        } finally {
            try {
                dataOutputStream?.close()
                errorStream?.close()
            } catch (e: java.io.IOException) {
                android.util.Log.e(tag, "静默安装关闭输入流失败" + e.message)
            }
        }
        return result
    }

    /**
     * 获取设备OAID
     */
    fun getDeviceId(context: Context):String?{
        var deviceOaid = LocalDataUtils.getDeviceOaid()
        // Only an empty stored value triggers getClientId; a null is returned as it is. The result
        // is not saved here, because UserManager does that.
        if (deviceOaid!=null && deviceOaid.isEmpty())
        deviceOaid = getClientId(context)
        return deviceOaid
    }

    // 优先使用oaid，否则使用androidid+uuid
    private fun  getClientId(context: Context): String? {
        val deviceId = DeviceIdentifier.getOAID(context)
        if (!TextUtils.isEmpty(deviceId)) {
            // An OAID containing this pattern is skipped, and the fallback id is built instead.
            if (!deviceId.contains("00000000-0000-0000-0000-000000000000")) {
                return deviceId
            }
        }
        val id = StringBuffer()
        val androidId = DeviceIdentifier.getAndroidID(context)
        val uuid = getUUID()
        if (!TextUtils.isEmpty(androidId))
            id.append(androidId)
        // The UUID is appended even when androidId is empty, so the id is at least the UUID. A
        // null UUID appends the text "null".
        id.append(uuid)
        return id.toString()
    }

    private fun getUUID():String?{
        var appUuid = LocalDataUtils.getAppUuid()
        // The UUID is generated on the first empty read and then stored, so later calls return the
        // same value; a null read skips generation.
        if (appUuid != null && appUuid.isEmpty()){
            appUuid = UUID.randomUUID().toString()
            LocalDataUtils.setAppUuid(appUuid)
        }
        return appUuid
    }

}
