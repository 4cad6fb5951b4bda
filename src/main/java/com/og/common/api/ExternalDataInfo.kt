/*
 * Parses an external data descriptor that points either to AWS parameters or to a plain URL, with
 * an optional sha1 and a required timeout.
 */
package com.og.common.api

import android.util.Log
import com.og.common.download.aws.AwsParams
import org.json.JSONObject

class ExternalDataInfo(
    var useAws : Boolean,
    var awsParams: AwsParams?,
    var url : String,
    var sha1 : String,
    var timeoutSec : Int,
) {
    companion object {
        private const val tag = "external-data-info"
        fun parseExternalData(obj : JSONObject) : ExternalDataInfo? {
            try {
                val useAws = obj.getBoolean("use_aws")

                // The sha1 is optional: any failure reading it gives an empty string instead of
                // failing the parse.
                val sha1 = try {
                     obj.getString("sha1")
                }catch (e : Exception) {
                    ""
                }

                // In the AWS branch, url is set to empty text and aws_params is required.
                // Otherwise url is required and awsParams is null.
                return if (useAws) {
                    val awsParamsJb = obj.getJSONObject("aws_params")
                    val awsParams = AwsParams.parseParams(awsParamsJb)
                    val timeout = obj.getInt("timeout_sec")
                    ExternalDataInfo(useAws, awsParams, "", sha1, timeout)
                }else {
                    val url = obj.getString("url")
                    val timeout = obj.getInt("timeout_sec")
                    ExternalDataInfo(useAws, null, url, sha1,timeout)
                }

            }catch (e: Exception) {
                Log.e(tag, "parseExternalData error:$e")
                e.printStackTrace()
            }
            return null
        }
    }
}
