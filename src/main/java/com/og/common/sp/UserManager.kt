/*
 * Returns the device OAID from local storage, computing it through AppUtils and saving it the
 * first time the stored value is empty.
 */
package com.og.common.sp

import android.content.Context
import com.og.common.utils.AppUtils

object UserManager {
    //用户相关设备信息更新


    fun getDeviceOaid(context: Context):String?{
        var deviceOaid = LocalDataUtils.getDeviceOaid()
        if (deviceOaid != null && deviceOaid.isEmpty()) {
            deviceOaid=AppUtils.getDeviceId(context)
            LocalDataUtils.setDeviceOaid(deviceOaid ?: "")
        }
        return deviceOaid
    }
}
