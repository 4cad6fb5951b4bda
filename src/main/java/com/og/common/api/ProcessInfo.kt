/*
 * Turns a JSON array of objects with "Pid" and "Name" into ProcessInfo values, dropping elements
 * that fail to parse and keeping one per name.
 */
package com.og.common.api

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProcessInfo (val pid : Int, val name : String) {

    companion object {
        const val tag = "process-info"

        fun parseProcessList(jArr: JSONArray): List<ProcessInfo> {
            // Slots stay null for any element whose parse throws, so bad records drop out below.
            val pJArr = arrayOfNulls<ProcessInfo>(jArr.length() )
            for (i in 0 until jArr.length() ) {
                try {
                    val obj: JSONObject = jArr.getJSONObject(i)
                    pJArr[i] = ProcessInfo(obj.getInt("Pid"), obj.getString("Name") )
                } catch (e: JSONException) {
                    Log.e(tag, "parse process list error : $e")
                    e.printStackTrace()
                }
            }

            // keep one entry per process name
            val pMap = HashMap<String, ProcessInfo>()
            for (p in pJArr) {
                if (p != null) {
                    // A later record with the same name replaces an earlier one, e.g. pids 10 and
                    // 20 both named "a" leave only pid 20.
                    pMap[p.name] = p
                }
            }

            val pList = ArrayList<ProcessInfo>()
            // HashMap iteration order is unspecified, so result order need not match the input.
            for ((_, value) in pMap) {
                pList.add(value)
            }

            return pList
        }
    }
}
