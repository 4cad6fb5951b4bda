/*
 * Records an ad login entry for this device in the DBHelper store. It fetches the OAID, puts it
 * with the request id into an AdData, turns that into JSON and then Base64, and fills a
 * ContentValues row with it. If a row for the same client id, user, package and channel already
 * exists, that row is updated; otherwise default columns are added and a new row is inserted.
 */
package com.og.common.utils

import android.content.ContentValues
import android.content.Context
import com.og.common.provider.AdData
import com.og.common.provider.AdUser
import com.og.common.provider.DBHelper
import com.og.common.sp.UserManager

    object AdDateObject {


    const val TAG = "AdDateObject"

    fun saveUpdateUserAdAppLoginInfo(context: Context, ad_request_id:String?, adUser: AdUser?) {
        val deviceOaid = UserManager.getDeviceOaid(context)
        val adData = AdData("", "", ad_request_id ?: "", deviceOaid)
        val adDataStr = GsonTools.toJson( adData)
        val contentValues = ContentValues()
        contentValues.put("user_id", "unknown")
        contentValues.put("value", Base64Utils.encodeToString(adDataStr))
        contentValues.put("text1", adData.android_client_id?:"unknown")
        contentValues.put("ad_type", adUser?.ad_type?:0)
        contentValues.put("package_name", adUser?.package_name?:"unknown")
        contentValues.put("package_name_channel", adUser?.channel_id?.toString()?:"0")
        contentValues.put("number1", 1)
        contentValues.put("number2", adUser?.channel_project_id?:0)
        // The lookup uses the same fallbacks as the update below, so repeat calls hit the same
        // row; for example, a null adUser gives package "unknown" and channel "0" in both.
        if (DBHelper.getInstance(context)
                .queryHasUserChannelPackage(adData.android_client_id?:"unknown", "unknown",adUser?.package_name?:"unknown",adUser?.channel_id?.toString()?:"0")
        ) {
            DBHelper.getInstance(context)
                    .updateWhereUserIdAndPkgAndChannel(contentValues, "unknown",adUser?.package_name?:"unknown",adUser?.channel_id?.toString()?:"0", adData.android_client_id?:"unknown")
        } else {
            // Defaults are added only on insert, so an update leaves those columns as they were.
            setDefaultValues(contentValues)
            DBHelper.getInstance(context).insert(contentValues)
        }
    }

    private fun setDefaultValues(contentValues: ContentValues) {
        contentValues.put("game_id", "unknown")
        contentValues.put("page_id", "unknown")
        contentValues.put("download_file", "unknown")
        contentValues.put("game_url", "unknown")
        contentValues.put("ad_id", "unknown")
        contentValues.put("text3", "unknown")
        contentValues.put("download_id", 0)
        contentValues.put("is_download_complete", 0)
        contentValues.put("number3", 0)
    }
}
