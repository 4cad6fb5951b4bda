/*
 * Parses a JSON array of objects with "id" and "type_name" into TypeInfo values, dropping elements
 * that fail to parse.
 */
package com.og.common.api

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TypeInfo(val id: Int, val name: String) {

    companion object {
        private const val tag = "type-info"

        fun parseTypeInfoList(jArr: JSONArray): List<TypeInfo> {
            // A failed element leaves its slot null, which the loop below skips.
            val pJArr = arrayOfNulls<TypeInfo>(jArr.length())
            for (i in 0 until jArr.length()) {
                try {
                    val obj: JSONObject = jArr.getJSONObject(i)
                    pJArr[i] = TypeInfo(obj.getInt("id"), obj.getString("type_name"))
                } catch (e: JSONException) {
                    Log.e(tag, "parse type info list error : $e")
                    e.printStackTrace()
                }
            }

            val pList = ArrayList<TypeInfo>()
            // Duplicates are kept and input order is preserved, e.g. four elements with one bad
            // yield three items in original order.
            for (p in pJArr) {
                if (p != null) {
                    pList.add(p)
                }
            }

            return pList
        }
    }
}
