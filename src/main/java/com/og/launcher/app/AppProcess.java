/*
 * Represents one running app: the pid and package name come from JSON, while AppManager fills in
 * the label and icon later from the package manager. ParseAppProcessList turns a JSON array into
 * at most one entry per package.
 */
package com.og.launcher.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.og.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProcess {

    private final Context mCtx;
    private final int pid;
    private final String packageName;
    private Drawable icon;
    private String appName;

    public AppProcess(Context ctx, int pid, String packageName) {
        mCtx = ctx;
        this.pid = pid;
        this.packageName = packageName;
    }

    public String GetPackageName() {
        return packageName;
    }

    public int GetPid() {
        return pid;
    }

    public void SetAppIcon(Drawable icon) {
        this.icon = icon;
    }

    public void SetName(String appName) {
        this.appName = appName;
    }

    /**
     * Falls back to the error drawable when no icon has been set, for example before AppManager
     * has filled one in.
     */
    public Drawable GetIcon() {
        if(icon != null) {
            return icon;
        }
        return AppCompatResources.getDrawable(mCtx, R.drawable.error);
    }

    public String GetName() {
        return appName;
    }

    public static AppProcess[] ParseAppProcessList(Context ctx, JSONArray array) {
        AppProcess[] appList = new AppProcess[array.length()];
        for(int i = 0;i < array.length();i++) {
            try {
                JSONObject app = array.getJSONObject(i);
                // A malformed entry prints its trace and leaves its slot null; the loop below
                // skips such slots.
                appList[i] = new AppProcess(ctx, app.getInt("Pid"), app.getString("Name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // keep one process per package
        Map<String, AppProcess> appMap = new HashMap<>();
        for(AppProcess p: appList) {
            if (p == null) {
                continue;
            }
            // A later entry for the same package replaces an earlier one, so of pids 10 and 20
            // listed in that order, 20 is kept. Output order follows HashMap iteration, not input
            // order.
            appMap.put(p.GetPackageName(), p);
        }
        ArrayList<AppProcess> appProcessList = new ArrayList<>();
        appMap.forEach(new BiConsumer<String, AppProcess>() {
            @Override
            public void accept(String s, AppProcess appProcess) {
                appProcessList.add(appProcess);
            }
        });
        AppProcess[] filteredAppList = new AppProcess[appProcessList.size()];
        appProcessList.toArray(filteredAppList);
        return filteredAppList;
    }
}
