/*
 * Holds the fields needed to fetch one S3 object and converts them to and from JSON. toJson and
 * parseParams use the same keys, with "access_key" for accessKey, so the JSON one produces is read
 * back by the other.
 */
package com.og.common.download.aws

import android.util.Log
import org.json.JSONObject

class AwsParams(var endpoint: String,
                var secret: String,
                var accessKey: String,
                var bucket: String,
                var key: String) {

    fun toJson():JSONObject {
        val jObj = JSONObject()
        jObj.put("endpoint", endpoint)
        jObj.put("secret", secret)
        jObj.put("access_key", accessKey)
        jObj.put("bucket", bucket)
        jObj.put("key", key)
        return jObj
    }

    companion object {
        private const val tag = "aws-params"

        /**
         * Any missing key makes getString throw. The exception is caught and logged, and null is
         * returned instead of a partly filled object.
         */
        fun parseParams(jObj: JSONObject): AwsParams? {
            return try {
                val endpoint = jObj.getString("endpoint")
                val secret = jObj.getString("secret")
                val accessKey = jObj.getString("access_key")
                val bucket = jObj.getString("bucket")
                val key = jObj.getString("key")
                AwsParams(endpoint, secret, accessKey, bucket, key)
            } catch (e: Exception) {
                Log.e(tag, "parseParams error:" + e)
                e.printStackTrace()
                null
            }
        }
    }
}
