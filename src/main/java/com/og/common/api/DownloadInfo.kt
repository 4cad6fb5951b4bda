/*
 * Turns a JSON array of app entries into DownloadInfo objects, each holding install flags, an
 * optional decoded icon and optional package and external data descriptors. parseDownloadInfo
 * decodes each entry's icon from base64 text, hands the nested objects to the PackageDataInfo and
 * ExternalDataInfo parsers, and then reads the required scalar fields. A failed entry stays an
 * empty slot and is dropped at the end, so the result keeps input order but may be shorter than
 * the input.
 */
package com.og.common.api

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.og.common.utils.BmHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DownloadInfo (
    var packageName : String,
    var name : String,
    var versionName : String?,
    var description : String,
    var grantAllPermissions : Boolean,
    var disablePackageVerification : Boolean,
    var allowInstallOtherApp : Boolean,
    var pkgData : PackageDataInfo?,
    var extData : ExternalDataInfo?,
    var icon : Drawable?,
    var versionCode : Int
) {


    companion object {

        /**
         * A null array gives an empty list, and JSON errors are logged and swallowed rather than
         * thrown.
         */
        fun parseDownloadInfo(appJsonArray : JSONArray?) : List<DownloadInfo> {

            if (appJsonArray == null) {
                return emptyList()
            }
            
            val appCount = appJsonArray.length()
            // There is one slot per input entry, left null if that entry fails, so indices line up
            // with the JSON array until the compaction below.
            val downloadInfoArr = arrayOfNulls<DownloadInfo>(appCount)

            try {
                val jArrLen = appJsonArray.length()
                for (i in 0 until jArrLen) {
                    
                    val jObj = appJsonArray.getJSONObject(i)

                    // A missing icon_base64 reads as empty text, which gives a null icon.
                    val iconStr = jObj.optString("icon_base64")
                    // Uses the text after the first "base64,", so "data:image/png;base64,XYZ"
                    // gives "XYZ". No marker, nothing after it, or a decode error all give a null
                    // icon.
                    val iconData = try {
                        val prefix = "base64,"
                        val index = iconStr.indexOf(prefix)
                        if (index != -1) {
                            // 计算实际图片数据的起始位置
                            val startIndex = index + prefix.length
                            // 确保 startIndex 在有效范围内
                            if (startIndex >= 0 && startIndex < iconStr.length) {
                                val base64ImageData = iconStr.substring(startIndex)
                                val bitmap = BmHelper.bitmapFromBase64(base64ImageData)
                                // Built against system resources rather than the app's, so density
                                // scaling follows the system configuration.
                                BitmapDrawable(Resources.getSystem(), bitmap)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                    var pkgData : JSONObject? = null

                    var extData : JSONObject? = null

                    // Each is read on its own: a missing one stays null without hiding the other.
                    try {
                        pkgData = jObj.optJSONObject("package_data")
                        extData = jObj.optJSONObject("external_data")
                    } catch (je: JSONException) {
                        je.printStackTrace()
                    }


                    // A missing package_data leaves this null, and a present but malformed one
                    // also ends as null through parsePackageData's own catch.
                    val packageDataInfo = if (pkgData != null) {
                        try {
                            PackageDataInfo.parsePackageData(pkgData)
                        } catch (je: JSONException) {
                            je.printStackTrace()
                            null
                        }
                    } else null

                    val externalDataInfo =  try {
                        // An external_data object with no use_aws key is treated as absent and
                        // never parsed, so {"url": "..."} alone gives null.
                        if (extData != null && !extData.has("use_aws")) {
                            null
                        }else if (extData != null) {
                            ExternalDataInfo.parseExternalData(extData)
                        }else {
                            null
                        }
                    } catch (je: JSONException) {
                            je.printStackTrace()
                            null
                    }



                      // All seven scalar keys are required. If any is missing or of the wrong
                      // type, the get call throws, the slot stays null and the entry is dropped,
                      // even though its icon and nested data were already parsed.
                      try {
                          downloadInfoArr[i] = DownloadInfo(
                              jObj.getString("package_name"),
                              jObj.getString("name"),
                              jObj.getString("version_name"),
                              jObj.getString("description"),
                              jObj.getBoolean("grant_all_permissions"),
                              jObj.getBoolean("disable_package_verification"),
                              jObj.getBoolean("allow_install_other_app"),
                              packageDataInfo,
                              externalDataInfo,
                              iconData,
                              jObj.getInt("version_code")
                          )
                      }catch (jee: JSONException) {
                          jee.printStackTrace()
                          Log.e("DownloadInfo", "parse download info from json error")
                      }
                }

            } catch (je: JSONException) {
                je.printStackTrace()
            }

            
            // Compacts the slots in index order, skipping nulls.
            val resultList : MutableList<DownloadInfo> = ArrayList()
            
            for (ri in downloadInfoArr.indices) {
                val downloadInfo = downloadInfoArr[ri]
                if (downloadInfo != null) {
                    resultList.add(downloadInfo)
                }
            }
            
            return resultList
        }
    }

}
