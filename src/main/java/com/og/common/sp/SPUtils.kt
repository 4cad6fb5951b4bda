/*
 * Wraps one SharedPreferences file opened in private mode through LauncherApplication.instance,
 * with typed getters and put overloads; each put applies its own editor, so the change is visible
 * in memory at once and written to disk in the background.
 */
package com.og.common.sp

import android.content.Context
import android.content.SharedPreferences
import com.og.launcher.LauncherApplication

/**
 * One named SharedPreferences file of the application.
 */
class SPUtils private constructor(name: String) {

    /**
     * LauncherApplication.instance must already be set when the first wrapper is built.
     */
    private val sp: SharedPreferences =
        LauncherApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        // Each call creates a new wrapper; Android caches the preferences per name, so wrappers of
        // one name share the same data.
        fun getInstance(name: String): SPUtils = SPUtils(name)
    }

    fun getString(key: String, defValue: String): String? = sp.getString(key, defValue)
    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)
    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)
    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)
    fun getFloat(key: String, defValue: Float): Float = sp.getFloat(key, defValue)

    /**
     * A null value removes the key, so a later getString returns its default.
     */
    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()
    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun put(key: String, value: Float) = sp.edit().putFloat(key, value).apply()
}
