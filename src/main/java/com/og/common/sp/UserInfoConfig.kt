/*
 * Holds the preference keys under which the UUID and OAID are stored.
 */
package com.og.common.sp

interface UserInfoConfig {

    companion object{
        //device uuid
        const val device_uuid:String = "device_uuid"
        const val device_oaid:String = "device_oaid"
    }
}
