/*
 * Exposes the stored app UUID and device OAID through one shared UserInfoShareprefence instance,
 * which does the actual reads and writes.
 */
package com.og.common.sp

object LocalDataUtils {

    val userInfoShareprefence: UserInfoShareprefence = UserInfoShareprefence()

    //app uuid
    fun setAppUuid(uuid:String) = userInfoShareprefence.setAppUuid(uuid)
    fun getAppUuid():String? = userInfoShareprefence.getAppUuid()

    fun setDeviceOaid(oaid:String) = userInfoShareprefence.setAppDeviceOaid(oaid)
    fun getDeviceOaid():String? = userInfoShareprefence.getAppDeviceOaid()
}
