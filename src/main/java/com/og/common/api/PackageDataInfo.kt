/*
 * Parses a package descriptor that points either to AWS parameters or to a plain URL, carrying the
 * install package type, an optional sha1 and a timeout.
 */
package com.og.common.api

import android.util.Log
import com.og.common.download.aws.AwsParams
import org.json.JSONObject

class PackageDataInfo(
    val useAws : Boolean,
    val awsParams : AwsParams?,
    val url : String,
    val installPkgType : String,
    val sha1 : String,
    val timeoutSec : Int,
) {
    companion object {
        private const val tag = "package-data-info"
        fun parsePackageData(obj : JSONObject) : PackageDataInfo? {
            try {
                val useAws = obj.getBoolean("use_aws")
                // A missing or unreadable sha1 becomes an empty string rather than failing the
                // parse.
                val sha1 = try {
                    obj.getString("sha1")
                }catch (e : Exception) {
                    ""
                }
                // Both branches require install_pkg_type and timeout_sec. Only the AWS branch
                // requires aws_params and leaves url empty, while the other branch requires url
                // and leaves awsParams null.
                return if (useAws) {
                    val awsParamsJb = obj.getJSONObject("aws_params")
                    val awsParams = AwsParams.parseParams(awsParamsJb)
                    val installPkgType = obj.getString("install_pkg_type")
                    val timeout = obj.getInt("timeout_sec")
                    PackageDataInfo(useAws, awsParams, "", installPkgType,  sha1, timeout)
                }else {
                    val url = obj.getString("url")
                    val installPkgType = obj.getString("install_pkg_type")
                    val timeout = obj.getInt("timeout_sec")
                    PackageDataInfo(useAws, null, url, installPkgType,  sha1, timeout)
                }
            }catch (e: Exception) {
                Log.e(tag, "parsePackageData error:$e")
                e.printStackTrace()
            }

            return null
        }
    }
}
