/*
 * Serializes any object, null included, with one shared Gson.
 */
package com.og.common.utils

import com.google.gson.Gson

object GsonTools {
    private val gson = Gson()

    fun toJson(obj: Any?): String = gson.toJson(obj)
}
