/*
 * Converts a root-access configuration between a JSONObject and a plain holder with a global flag
 * and two string lists. ParseFromJson logs missing or mistyped keys and falls back to false or an
 * empty array, so each parsed instance has non-null fields. ToJson writes the same three keys
 * back, so its output can be read again by ParseFromJson.
 */
package com.og.launcher.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootConfig {
    private static final String TAG = "RootConfig";

    public Boolean GlobalEnabled;
    public String[] WhiteList;
    public String[] BlackList;

    public static RootConfig ParseFromJson(JSONObject jsonObject) throws Exception {
        RootConfig rootConfig = new RootConfig();
        JSONArray array = null;
        // Default used when "global_enabled" is absent or not a boolean; for example,
        // {"white_list":[]} parses to GlobalEnabled false, an empty WhiteList and an empty
        // BlackList.
        Boolean enabled = false;

        try{
            enabled = jsonObject.getBoolean("global_enabled");
        } catch (JSONException e){
            Log.e(TAG, "get global_enabled error : " + e);
        }
        rootConfig.GlobalEnabled = enabled;

        try {
            array = jsonObject.getJSONArray("white_list");
        }catch (JSONException e){
            Log.e(TAG, "get white list error : " + e);
        }
        if(array!=null){
            rootConfig.WhiteList = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // getString throws JSONException when an element cannot be read; that exception is
                // not caught here and leaves ParseFromJson through its throws clause.
                rootConfig.WhiteList[i] = array.getString(i);
            }
        }else {
            rootConfig.WhiteList = new String[0];
        }

        // Reset so that a white_list array found above is not reused as the black list when
        // "black_list" is missing.
        array = null;
        try {
            array = jsonObject.getJSONArray("black_list");
        }catch (JSONException e){
            Log.e(TAG, "get black list error : " + e);
        }
        if(array!=null){
            rootConfig.BlackList = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                rootConfig.BlackList[i] = array.getString(i);
            }
        }
        else {
            rootConfig.BlackList = new String[0];
        }

        return rootConfig;
    }

    /**
     * Expects WhiteList and BlackList to be non-null, as ParseFromJson always leaves them; a null
     * array ends in a NullPointerException when its length is read.
     */
    public static JSONObject ToJson(RootConfig rootConfig) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("global_enabled", rootConfig.GlobalEnabled);
        JSONArray whiteList = new JSONArray();
        for (int i = 0; i < rootConfig.WhiteList.length; i++) {
            whiteList.put(rootConfig.WhiteList[i]);
        }
        jsonObject.put("white_list", whiteList);
        JSONArray blackList = new JSONArray();
        for (int i = 0; i < rootConfig.BlackList.length; i++) {
            blackList.put(rootConfig.BlackList[i]);
        }
        jsonObject.put("black_list",blackList);
        return jsonObject;
    }
}
