/*
 * Keeps the launcher's app grid and running-app list up to date on a dedicated worker thread, and
 * sends the results to the UI through superiorHandler. Public methods only post a numbered message
 * to the worker. selfHandler runs the matching private method, so package scans, SharedPreferences
 * writes and HttpHelper calls happen on that thread rather than the caller's. A package appears in
 * the grid only after allowAppShow has stored a true flag for it in "show_app_list", and each new
 * flag triggers a rebuild.
 */
package com.og.launcher.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.og.launcher.Constants;
import com.og.launcher.utils.EditRootBean;
import com.og.launcher.utils.HttpHelper;
import com.og.launcher.utils.RootConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class AppManager {

    private static final String TAG = "AppManager";

    private final PackageManager pm;

    /**
     * Receives results for the UI: what 1 carries an AppItem[], what 2 an AppProcess[], and what 3
     * an EditRootBean. What 4, 5 and 6 carry no object and signal the root-config failure and
     * success notices.
     */
    private final Handler superiorHandler;

    private final String mPackageName;

    private final Context mCtx;

    private final HandlerThread mThread;

    /**
     * Bound to mThread's looper, so handleMessage calls run one at a time on that thread, which is
     * the only place folderList and currentAppProcessList are assigned.
     */
    private final selfHandler mHandler;

    private final HttpHelper httpHelper;

    private final SharedPreferences sp;

    /**
     * Stays null until updateFolderList runs. While it is null, each rebuild asks HttpHelper for
     * folders again and falls back to a local tools folder.
     */
    private List<FolderInfo> folderList;

    /**
     * Holds the last filtered process list. stopAllApp stops exactly these packages, and does
     * nothing while no list has arrived.
     */
    private AppProcess[] currentAppProcessList;

    public AppManager(PackageManager pm, Handler superiorHandler, String packageName, Context mCtx) {
        this.pm = pm;
        this.superiorHandler = superiorHandler;
        mPackageName = packageName;
        this.mCtx = mCtx;
        mThread = new HandlerThread("app manager");
        // The thread must be started before getLooper, which waits for the looper to exist.
        mThread.start();
        mHandler = new selfHandler(mThread.getLooper());
        sp = mCtx.getSharedPreferences("show_app_list", Context.MODE_PRIVATE);
        httpHelper = new HttpHelper(mCtx, "https://www.cloudgame.example/api/openapi/game_center/folderList", "http://127.0.0.1:1333/v2/app/list_app_process", "http://127.0.0.1:1333/v2/app/force_stop_app", "http://127.0.0.1:1333/v2/pc/get_root", "http://127.0.0.1:1333/v2/pc/set_root", this);
        // Runs on the constructing thread after mHandler, sp and httpHelper are set, because
        // allowAppShow writes sp and posts a rebuild that then uses httpHelper. Core apps that are
        // already marked cause no extra rebuild.
        Constants.CoreApps.forEach(new BiConsumer<String, Integer>() {
            @Override
            public void accept(String s, Integer integer) {
                allowAppShow(s);
            }
        });
    }

    /**
     * Sorts each visible installed app into one of three groups: core apps, the first folder that
     * lists it, or the loose list. For example, core app A, folder F listing b and c, and loose
     * app d give [A, F(b, c), d].
     */
    private AppItem[] getAppItemList() {
        // Requests folders only while none are stored; the rest of this pass uses whatever
        // folderList holds right now.
        loadFolderList();
        List<FolderInfo> folderList = this.folderList;
        Map<FolderInfo, List<AppItem>> folderAppItemList = new HashMap<>();
        if (folderList != null) {
            for (int i = 0; i < this.folderList.size(); i++) {
                folderAppItemList.put(this.folderList.get(i), new ArrayList<>());
            }
        } else {
            folderList = new ArrayList<>();
            FolderInfo toolFolder = new FolderInfo("tools", Constants.ToolApps, null);
            folderList.add(toolFolder);
            folderAppItemList.put(toolFolder, new ArrayList<>());
        }
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<AppItem> normalAppItemList = new ArrayList<>();
        List<AppItem> coreAppItemList = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            // The launcher's own package is never shown, and an installed package with no stored
            // true flag is skipped.
            if (app.packageName.equals(mPackageName) || !checkAppAllowShow(app.packageName)) {
                continue;
            }
            // Core apps are taken out before the folder check, so a core package listed in a
            // folder still shows at the top.
            if(Constants.CoreApps.containsKey(app.packageName)) {
                AppItem coreAppItem = new AppItem(mCtx, app.loadLabel(pm).toString(), false, app, app.loadIcon(pm));
                coreAppItemList.add(coreAppItem);
                continue;
            }
            boolean isInFolder = false;
            // An app listed in several folders goes only into the first one in list order.
            for (int i = 0; i < folderList.size(); i++) {
                if (folderList.get(i).CheckAppInFolder(app.packageName)) {
                    folderAppItemList.get(folderList.get(i)).add(new AppItem(mCtx, app.loadLabel(pm).toString(), false, app, app.loadIcon(pm)));
                    isInFolder = true;
                    break;
                }
            }
            if (!isInFolder) {
                normalAppItemList.add(new AppItem(mCtx, app.loadLabel(pm).toString(), true, app, app.loadIcon(pm)));
            }
        }
        // FolderInfo does not override equals or hashCode, so the map compares keys by identity
        // and iterates in no fixed order. Each non-empty folder is inserted at index 0, so folders
        // land ahead of loose apps in reverse iteration order. Empty folders are dropped.
        folderAppItemList.forEach(new BiConsumer<FolderInfo, List<AppItem>>() {
            @Override
            public void accept(FolderInfo folderInfo, List<AppItem> appItems) {
                if(appItems != null && appItems.size() > 0) {
                    normalAppItemList.add(0, new AppItem(mCtx, folderInfo.GetFolderName(), appItems));
                }
            }
        });
        // core apps come first, then non-empty folders, then the remaining apps
        normalAppItemList.addAll(0, coreAppItemList);
        AppItem[] appItemList = new AppItem[normalAppItemList.size()];
        normalAppItemList.toArray(appItemList);
        return appItemList;
    }

    /**
     * The early return stops repeat calls from writing again or posting another rebuild. commit
     * returns after the write, so the rebuild it posts sees the new flag.
     */
    private void allowAppShow(String packageName) {
        if(sp.getBoolean(packageName, false)) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(packageName, true);
        editor.commit();
        UpdateAppList();
    }

    private boolean checkAppAllowShow(String packageName) {
        return sp.getBoolean(packageName, false);
    }

    private void updateUiAppList(AppItem[] appList) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = appList;
        superiorHandler.sendMessage(msg);
    }

    private void updateUiAppProcessList(AppProcess[] appProcessList) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = appProcessList;
        superiorHandler.sendMessage(msg);
    }

    /**
     * Copies the array into a new list and marks every package named in any folder as visible.
     * Each newly marked package posts its own rebuild, and one more rebuild is posted at the end.
     */
    private void updateFolderList(FolderInfo[] newFolderList) {
        folderList = new ArrayList<>(Arrays.asList(newFolderList));
        for(int i = 0; i < folderList.size(); i++) {
            String[] packages = folderList.get(i).GetPackageNameList();
            if (packages == null) {
                continue;
            }
            for (String p : packages) {
                allowAppShow(p);
            }
        }
        UpdateAppList();
    }

    /**
     * Keeps only processes whose package is installed and is neither this launcher nor a core app,
     * and fills in their icon and label. For example, raw entries for this launcher, a core app
     * and one other installed app leave one entry.
     */
    private AppProcess[] updateAppProcessList(AppProcess[] raw) {
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        Map<String, ApplicationInfo> installedPackages = new HashMap<>();
        for(ApplicationInfo app : installedApps) {
            if(app.packageName.equals(mPackageName)) {
                continue;
            }
            if(Constants.CoreApps.containsKey(app.packageName)) {
                continue;
            }
            installedPackages.put(app.packageName, app);
        }
        List<AppProcess> filteredApps = new ArrayList<>();
        for(AppProcess i : raw) {
            if(installedPackages.containsKey(i.GetPackageName())) {
                ApplicationInfo app = installedPackages.get(i.GetPackageName());
                i.SetAppIcon(app.loadIcon(pm));
                i.SetName(app.loadLabel(pm).toString());
                filteredApps.add(i);
            }
        }
        AppProcess[] appProcessItemList = new AppProcess[filteredApps.size()];
        filteredApps.toArray(appProcessItemList);
        currentAppProcessList = appProcessItemList;
        return appProcessItemList;
    }

    private void loadFolderList() {
        if (folderList == null) {
            httpHelper.LoadFolderList();
        }
    }

    private void loadAppProcessList() {
        httpHelper.LoadAppProcessList();
    }

    private void stopApp(String packageName) {
        httpHelper.StopApp(packageName);
    }

    /**
     * Sends all package names from the last filtered list in one batch, so processes filtered out
     * in updateAppProcessList are never stopped here.
     */
    private void stopAllApp() {
        if(currentAppProcessList == null) {
            return;
        }
        String[] packageName = new String[currentAppProcessList.length];
        for(int i = 0; i<currentAppProcessList.length; i++) {
            packageName[i] = currentAppProcessList[i].GetPackageName();
        }
        httpHelper.StopMultiApp(packageName);
    }

    private void loadRootConfig() {
        httpHelper.LoadRootConfig();
    }

    private void setRootConfig(RootConfig config) {
        httpHelper.UpdateRootConfig(config);
    }

    private void openRootConfigDialog(RootConfig config, List<String> installedPackage) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = new EditRootBean(config, installedPackage);
        superiorHandler.sendMessage(msg);
    }

    /**
     * These methods only enqueue work for selfHandler. The what value picks the case there, and
     * msg.obj must have the type that case casts to; a wrong type fails inside the case's try and
     * is only logged.
     */
    public void AllowShowApp(String packageName) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = packageName;
        mHandler.sendMessage(msg);
    }

    public void UpdateAppList() {
        Message msg = Message.obtain();
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    public void UpdateFolderList(FolderInfo[] newFolderList) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = newFolderList;
        mHandler.sendMessage(msg);
    }

    public void UpdateAppProcessList(AppProcess[] appProcessList) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = appProcessList;
        mHandler.sendMessage(msg);
    }

    public void AppProcessStatusChange() {
        Message msg = Message.obtain();
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    public void StopApp(String packageName) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = packageName;
        mHandler.sendMessage(msg);
    }

    public void StopAllApp() {
        Message msg = Message.obtain();
        msg.what = 6;
        mHandler.sendMessage(msg);
    }

    public void OpenRootConfig() {
        Message msg = Message.obtain();
        msg.what = 7;
        mHandler.sendMessage(msg);
    }

    public void UpdateRootConfig(RootConfig config) {
        Message msg = Message.obtain();
        msg.what = 8;
        msg.obj = config;
        mHandler.sendMessage(msg);
    }

    public void OpenRootConfigDialog(RootConfig config) {
        Message msg = Message.obtain();
        msg.what = 9;
        msg.obj = config;
        mHandler.sendMessage(msg);
    }

    /**
     * These three go straight to superiorHandler without passing through the worker thread.
     */
    public void AskShowGetRootConfigFailMsg() {
        Message msg = Message.obtain();
        msg.what = 4;
        superiorHandler.sendMessage(msg);
    }

    public void AskShowSetRootConfigFailMsg() {
        Message msg = Message.obtain();
        msg.what = 5;
        superiorHandler.sendMessage(msg);
    }

    public void AskShowSetRootConfigSuccessMsg() {
        Message msg = Message.obtain();
        msg.what = 6;
        superiorHandler.sendMessage(msg);
    }

    /**
     * quitSafely lets messages already due finish and then stops the looper. Messages sent to
     * mHandler after that are not delivered.
     */
    public void Quit() {
        mThread.quitSafely();
    }

    /**
     * Cases 1 to 9 each catch and log any exception, so a bad message is dropped and the next one
     * is still handled.
     */
    private class selfHandler extends Handler {
        public selfHandler(@NonNull Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    updateUiAppList(getAppItemList());
                    break;

                case 1:
                    try {
                        String packageName = (String) msg.obj;
                        allowAppShow(packageName);
                    } catch (Exception e) {
                        Log.e(TAG, "add show app failed : "+e);
                    }
                    break;

                case 2:
                    try {
                        FolderInfo[] newFolderList = (FolderInfo[]) msg.obj;
                        updateFolderList(newFolderList);
                    } catch (Exception e) {
                        Log.e(TAG, "update folder list failed : "+e);
                    }
                    break;

                case 3:
                    try {
                        AppProcess[] processList = (AppProcess[]) msg.obj;
                        // Filters first, then sends the filtered array to the UI as what 2.
                        updateUiAppProcessList(updateAppProcessList(processList));
                    } catch (Exception e) {
                        Log.e(TAG, "update app process list failed : "+e);
                    }
                    break;

                case 4:
                    try {
                        loadAppProcessList();
                    } catch (Exception e) {
                        Log.e(TAG, "load app process list failed : "+e);
                    }
                    break;

                case 5:
                    try {
                        String packageName = (String) msg.obj;
                        stopApp(packageName);
                    } catch (Exception e) {
                        Log.e(TAG, "stop app process failed : "+e);
                    }
                    break;

                case 6:
                    try {
                        stopAllApp();
                    } catch (Exception e) {
                        Log.e(TAG, "stop all app process failed : "+e);
                    }
                    break;

                case 7:
                    try {
                        loadRootConfig();
                    } catch (Exception e) {
                        Log.e(TAG, "open root config failed : "+e);
                    }
                    break;

                case 8:
                    try {
                        setRootConfig((RootConfig) msg.obj);
                    } catch (Exception e) {
                        Log.e(TAG, "set root config failed : "+e);
                    }
                    break;

                case 9:
                    try {
                        // Unlike the grid, this list ignores the show flags and includes core
                        // apps; only the launcher's own package is left out.
                        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                        List<String> packages = new ArrayList<>();
                        for(ApplicationInfo app : installedApps) {
                            if(app.packageName.equals(mPackageName)) {
                                continue;
                            }
                            packages.add(app.packageName);
                        }
                        openRootConfigDialog((RootConfig)msg.obj, packages);
                    } catch (Exception e) {
                        Log.e(TAG, "open root config dialog failed : "+e);
                    }
                    break;

                default:
                    Log.e(TAG, "unknown msg receive : "+msg);
            }
        }
    }
}
