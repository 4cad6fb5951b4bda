/*
 * Wraps typed get and put calls on SPUtils for a single named preference file, then builds the
 * UUID and OAID accessors on the string pair. Each getter returns the supplied default when the
 * key is absent.
 */
package com.og.common.sp

class UserInfoShareprefence: UserInfoConfig{


    /**
     * Every accessor passes this name to SPUtils.getInstance, so all values land in the same
     * preference file.
     */
    private val spName = "local_data"


    fun getAppInfoBoolean(key:String,value:Boolean):Boolean{
        return SPUtils.getInstance(spName).getBoolean(key,value)
    }
    fun setAppInfoBoolean(key:String,value:Boolean){
        SPUtils.getInstance(spName).put(key,value)
    }

    fun setAppInfoLong(key: String,value: Long){
        SPUtils.getInstance(spName).put(key,value)
    }
    fun setAppInfoFloat(key: String,value: Float){
        SPUtils.getInstance(spName).put(key,value)
    }
    fun getAppInfoFloat(key: String,value: Float):Float{
        return SPUtils.getInstance(spName).getFloat(key,value)
    }
    fun getAppInfoLong(key: String,value: Long):Long{
        return SPUtils.getInstance(spName).getLong(key,value)
    }

    fun getAppInfoString(key:String,value:String):String?{
        return SPUtils.getInstance(spName).getString(key,value)
    }
    fun setAppInfoString(key:String,value:String){
        SPUtils.getInstance(spName).put(key,value)
    }
    fun getAppInfoInt(key:String,value:Int):Int{
        return SPUtils.getInstance(spName).getInt(key,value)
    }
    fun setAppInfoInt(key:String,value:Int){
        return SPUtils.getInstance(spName).put(key,value)
    }

    fun setAppUuid(uuid:String) = setAppInfoString(UserInfoConfig.device_uuid,uuid)
    /**
     * The empty default makes a missing UUID read as an empty string, which callers check to
     * decide whether to generate one.
     */
    fun getAppUuid():String? = getAppInfoString(UserInfoConfig.device_uuid,"")

    fun setAppDeviceOaid(oaid:String) = setAppInfoString(UserInfoConfig.device_oaid,oaid)
    fun getAppDeviceOaid():String? = getAppInfoString(UserInfoConfig.device_oaid,"")


}
