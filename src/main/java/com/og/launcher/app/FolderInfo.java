/*
 * Describes one folder of the app grid: a default name, the package names it holds and names per
 * locale. ParseFolderList builds these from a JSON array whose objects carry default_name,
 * name_map and app_list. AppManager then calls CheckAppInFolder to place apps, GetPackageNameList
 * to mark them visible and GetFolderName for the label.
 */
package com.og.launcher.app;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderInfo {

    private final String TAG = "FolderInfo";

    private final String defaultName;

    private final List<String> appList;

    private final Map<String, String> nameMap;

    public FolderInfo(String defaultName, List<String> appList, Map<String, String> nameMap) {
        this.defaultName = defaultName;
        this.appList = appList;
        this.nameMap = nameMap;
    }

    public boolean CheckAppInFolder(String packagename) {
        // Uses an exact, case-sensitive match in a linear scan; a null or empty list matches
        // nothing.
        if (appList == null || appList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < appList.size(); i++) {
            if (packagename.equals(appList.get(i))) {
                return true;
            }
        }
        return false;
    }

    public String[] GetPackageNameList() {
        // Returns null rather than an empty array when the folder lists no packages, so callers
        // must check.
        if (appList == null || appList.size() <= 0) {
            return null;
        }
        String[] packageNames = new String[appList.size()];
        appList.toArray(packageNames);
        return packageNames;
    }

    public static FolderInfo[] ParseFolderList(JSONArray res) {
        if (res == null) {
            return new FolderInfo[]{};
        }
        FolderInfo[] folderList = new FolderInfo[res.length()];
        // The try covers the whole loop, so the first malformed object stops parsing. That slot
        // and all later ones stay null in the returned array, while earlier folders are kept.
        try {
            for(int i = 0;i < res.length();i++) {
                JSONObject folderObj = res.getJSONObject(i);
                String defaultName = folderObj.getString("default_name");
                Map<String, String> nameMap = new HashMap<>();
                JSONObject jsonNameMap = folderObj.getJSONObject("name_map");
                Iterator<String> iter = jsonNameMap.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    nameMap.put(key, jsonNameMap.getString(key));
                }
                JSONArray jsonAppList = folderObj.getJSONArray("app_list");
                List<String> appList = new ArrayList<>();
                for (int j = 0; j < jsonAppList.length(); j++) {
                    appList.add(jsonAppList.getString(j));
                }
                FolderInfo s = new FolderInfo(defaultName, appList, nameMap);
                folderList[i]=s;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return folderList;
    }

    public String GetFolderName() {
        // Matching needs the full locale string: a map keyed "en" does not match "en_US", which
        // falls back to defaultName.
        if (nameMap == null || nameMap.size() <= 0) {
            return defaultName;
        }
        // localized name keyed by the locale string, e.g. "en_US"
        String currentLanguage = Locale.getDefault().toString();
        Log.d(TAG, currentLanguage);
        if (nameMap.containsKey(currentLanguage)) {
            return nameMap.get(currentLanguage);
        } else {
            return defaultName;
        }
    }
}
