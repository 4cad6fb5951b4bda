/*
 * Represents a folder of apps with a default name, per-locale names and a list of member package
 * names, built from a JSON array by parseFolderInfoList. checkAppInFolder tests membership, and
 * name picks the label for the device's current locale, falling back to the default name.
 */
package com.og.common.api

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale

class FolderInfo(
    private val defaultName : String,
    private val nameMap: Map<String, String>?,
    private val appList : List<String>?
) {

    /**
     * Does a linear, exact-match scan, and a null or empty app list means no package is in the
     * folder.
     */
    fun checkAppInFolder(packageName: String) : Boolean {
        if (this.appList.isNullOrEmpty()) {
            return false
        }

        val pkgsArr = this.appList
        val pkgCount = pkgsArr.size
        for (i in 0 until pkgCount) {
            if (packageName == pkgsArr[i]) {
                return true
            }
        }
        return false
    }

    fun name() : String {
        // The key is the Locale toString form, such as "en_US". A map with only "en" does not
        // match it, so the default name is used and a warning is logged.
        val localLanguage = Locale.getDefault().toString()
        var locName = this.nameMap?.get(localLanguage)
        if (locName == null) {
            Log.w(tag, "folder no locale name , using default : $defaultName")

            locName = defaultName
        }
        return locName
    }

    companion object {
        private const val tag = "FolderInfo"

        fun parseFolderInfoList(jArr : JSONArray) : List<FolderInfo> {
            val fiCount = jArr.length()

            val fiTmpArr = arrayOfNulls<FolderInfo>(fiCount)

            try {
                // A JSONException at any entry ends the loop: entries before it are kept, while
                // that entry and all later ones are lost.
                val jsonArrLen = jArr.length()
                for (i in 0 until jsonArrLen) {
                    val fiJObj = jArr.getJSONObject(i)
                    val defaultName = fiJObj.getString("default_name")
                    val nameMap = HashMap<String, String>()
                    // name_map and app_list are required. A missing one, or a non-string name
                    // value, throws and stops parsing as described above.
                    val fiNameMapJObj = fiJObj.getJSONObject("name_map")
                    val nmKeyIt = fiNameMapJObj.keys()
                    while (nmKeyIt.hasNext()) {
                        val nameMapKey = nmKeyIt.next()
                        val nameMapVal = fiNameMapJObj.getString(nameMapKey)
                        nameMap[nameMapKey] = nameMapVal
                    }

                    val folderAppPkgs = fiJObj.getJSONArray("app_list")
                    val appArr : MutableList<String> = ArrayList()

                    val appListSize = folderAppPkgs.length()

                    for (appIndex in 0 until appListSize) {
                        val appPkg = folderAppPkgs.getString(appIndex)
                        appArr.add(appPkg)
                    }

                    fiTmpArr[i] = FolderInfo(defaultName, nameMap, appArr)


                }
            }catch (e : JSONException) {
                Log.e(tag, "parse json error : $e")
                e.printStackTrace()
            }


            val outList : MutableList<FolderInfo> = mutableListOf()


            // entries left unset by a parse error are skipped
            for (folderInfo in fiTmpArr) {
                if (folderInfo != null) {
                    outList.add(folderInfo)
                }
            }

            return outList
        }

    }
}
