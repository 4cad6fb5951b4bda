/*
 * Holds one progress snapshot that the proxy server sends as JSON in each server-sent event, and
 * fills it in place from that JSON; toString formats all fields for logging.
 */
package com.og.common.download.proxy

import org.json.JSONObject
import java.util.Locale

class ProxyRemoteTaskStatus {
    var current: Long = 0
    var total: Long = 0
    var percentage: Int = 0
    var over: Boolean = false
    var success: Boolean = false
    var error: String? = null

    override fun toString(): String {
        return String.format(
            Locale.ENGLISH,
            "current : %d , total : %d , percentage : %d , over : %b, success : %b,error : %s",
            current,
            total,
            percentage,
            over,
            success,
            error
        )
    }

    companion object {
        /**
         * Null input leaves status untouched; otherwise all six keys must be present with usable
         * types, because getLong, getInt, getBoolean and getString throw JSONException when a key
         * is missing or cannot be converted.
         */
        fun parseStatus(jsonStr: String?, status: ProxyRemoteTaskStatus) {
            if (jsonStr != null) {
                val jo = JSONObject(jsonStr)
                status.current = jo.getLong("current")
                status.total = jo.getLong("total")
                status.percentage = jo.getInt("percentage")
                status.over = jo.getBoolean("over")
                status.success = jo.getBoolean("success")
                status.error = jo.getString("error")
            }
        }
    }
}
