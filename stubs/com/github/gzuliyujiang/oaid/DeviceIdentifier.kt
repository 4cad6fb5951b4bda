// Stand-in for the Android_CN_OAID library (com.github.gzu-liyujiang:Android_CN_OAID), which no
// registry reachable here serves: no OAID provider exists on this device, so getOAID gives "".
package com.github.gzuliyujiang.oaid

import android.content.Context
import android.provider.Settings

object DeviceIdentifier {
    fun getOAID(context: Context): String = ""

    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
