/*
 * Builds the launcher desktop's item list by combining the installed apps with folder, promotion
 * and download data fetched from the server. getItemList takes a non-blocking mutex and runs
 * updateFolderInfo, updatePromotionInfo and getAppToDownloadList in that order. Those calls store
 * their results in private fields. getItemList then reads the fields while it sorts each
 * launchable app into a bucket: core app, folder, promotion or plain app. Download suggestions the
 * user removed are kept as a comma-separated preference string and filtered out on each refresh.
 * Core special items set through setCoreSpecialItemList are placed ahead of everything else.
 */
package com.og.launcher.internal.app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LifecycleOwner

import com.og.common.api.FolderInfo
import com.og.common.api.HttpHelper
import com.og.common.promotion.PromotionInfo
import com.og.common.sp.SPUtils
import com.og.launcher.Constants
import com.og.launcher.Updater
import com.og.launcher.internal.promotion.Database
import com.og.launcher.ui.desktop.Item
import com.og.launcher.ui.desktop.app.AppItem
import com.og.launcher.ui.desktop.folder.FolderItem
import com.og.launcher.ui.desktop.preLaunch.PrepareDialog
import com.og.launcher.ui.desktop.special.PromotionItem

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

/**
 * selfName is the package left out of the list, and packageManager supplies the labels, icons and
 * launch intents for every entry.
 */
class AppManager(
    private val ctx: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val updater: Updater,
    private val packageManager: PackageManager,
    private val selfName: String,
    ) {
    /**
     * Guards the whole refresh in getItemList. tryLock makes a second caller return null at once
     * instead of waiting. This Mutex is not reentrant, so nothing inside the locked section may
     * call getItemList again.
     */
    private val appUpdateLock = Mutex(false)

    /**
     * Overwritten by each refresh and read later in the same getItemList call; it stays null until
     * the first refresh finishes.
     */
    private var folderInfoList: List<FolderInfo>? = null
    /**
     * Holds the promotions that passed Database.checkAllowPromotion, in server order. getItemList
     * attaches the matching installed AppItem to an entry so the promotion tile can work with it.
     */
    private var promotionInfoList: List<PromotionInfoWithAppItem>? = null
    private var appToDownloadList: List<PromotionItem>? =null//未安装的
    private var appInstalledUpdateList: List<PromotionItem>? =null//已安装的，可更新的
    /**
     * Items supplied through setCoreSpecialItemList, placed unchanged at the front of every list
     * that getItemList returns.
     */
    private var coreItemList: List<Item>? = null

    /**
     * Compared against each not-installed download suggestion; a suggestion with this package name
     * is logged and skipped.
     */
    private var removePackageName: String = ""

    /**
     * Returns null when another refresh holds the lock. Otherwise the order is core special items,
     * core apps, folders, visible promotions, other apps, then download suggestions. For example,
     * with onlyThird true, a launchable system app that is in no folder and no promotion is left
     * out entirely.
     */
    suspend fun getItemList(onlyThird: Boolean): List<Item>? {
        if (!appUpdateLock.tryLock()) return null
        try {
            val itemList = mutableListOf<Item>()

            val appInfoList = getInstalledApps()
            // runBlocking waits for its launched child, so this thread stays blocked until the
            // network refresh of folders, promotions and download lists has finished. Only then
            // are the fields below read.
            runBlocking{
                launch{
                    updateFolderInfo(appInfoList)
                }
            }

            val normalAppItemList = ArrayList<Item>()
            val normalFolderItemList = ArrayList<Item>()
            val normalPromotionItem = ArrayList<Item>()
            val appItems = mutableListOf<AppItem>()

            // Every folder from the server gets an entry up front, so a folder that holds no
            // installed app still appears, empty.
            val folderItemMap =
                HashMap<FolderInfo, ArrayList<AppItem>>()
            folderInfoList?.let { folderList ->
                folderList.forEach { element ->
                    folderItemMap[element] = ArrayList()
                }
            }
            // Maps each promoted package name to its index in promotionInfoList, so an installed
            // app is matched without a scan. If a name repeats, the later index wins.
            val promotionItemMap =
                HashMap<String, Int>()
            promotionInfoList?.let {promotionList->
                if (promotionList.isNotEmpty()) {
                    promotionList.forEachIndexed { index, element ->
                        promotionItemMap[element.info.packageName] = index
                    }
                }
            }
            // Only apps other than selfName that have a launch intent are placed. The first rule
            // that matches wins, in this order: core app, folder, promotion, plain app.
            appLoop@ for (packageInfo in appInfoList) {
                if (packageInfo.packageName != selfName) {
                    if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        if (Constants.isCoreApp(packageInfo.packageName)) {
                            normalAppItemList.add(
                                AppItem(
                                    packageInfo.loadLabel(packageManager).toString(),
                                    ctx,
                                    packageInfo.loadIcon(packageManager),
                                    lifecycleOwner,
                                    packageInfo,
                                    false
                                )
                            )
                            continue
                        }
                        val folderList = folderInfoList
                        if (folderList != null) {
                            for (folderInfo in folderList) {
                                // An app goes into the first folder that claims it.
                                // continue@appLoop keeps it off the desktop and out of later
                                // folders and promotions.
                                if (folderInfo.checkAppInFolder(packageInfo.packageName)) {
                                    folderItemMap[folderInfo]!!.add(
                                        AppItem(
                                            packageInfo.loadLabel(packageManager).toString(),
                                            ctx,
                                            packageInfo.loadIcon(packageManager),
                                            lifecycleOwner,
                                            packageInfo,
                                            false
                                        )
                                    )//存在文件夹内了，就不加在桌面了
                                    continue@appLoop
                                }
                            }
                        }

                        val promotionList = promotionInfoList
                        if (promotionList != null && promotionList.isNotEmpty()) {
                            // An installed promoted app is not shown as its own icon. Its AppItem
                            // is stored on the promotion entry instead, whether or not a tracking
                            // link exists.
                            val index = promotionItemMap[packageInfo.packageName]
                            if (index != null) {
                                if (promotionList[index].info.trackingLink == null) {
                                    // 如果不需要广告追踪，但需要确认系统安装获得包名
                                    promotionList[index].appItem = AppItem(
                                        packageInfo.loadLabel(packageManager).toString(),
                                        ctx,
                                        packageInfo.loadIcon(packageManager),
                                        lifecycleOwner,
                                        packageInfo,
                                        true
                                    )
                                } else {
                                    promotionList[index].appItem = AppItem(
                                        packageInfo.loadLabel(packageManager).toString(),
                                        ctx,
                                        packageInfo.loadIcon(packageManager),
                                        lifecycleOwner,
                                        packageInfo,
                                        true
                                    )
                                }
                                continue
                            }
                        }

                        // A set FLAG_SYSTEM bit marks a system app, and with onlyThird true such
                        // apps are dropped here.
                        if (!onlyThird || (packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                            // If the server's desktop-game list also holds this installed package,
                            // the item carries that entry's info, version and download fields so
                            // it can offer an update.
                            val doublePromotionItem = appInstalledUpdateList?.firstOrNull { promotionItem ->
                                packageInfo.packageName == promotionItem.info.packageName
                            }
                            val appItem: AppItem
                            if (doublePromotionItem!=null) {
                                Log.d("AppManager","最后查有数据".plus(doublePromotionItem.info.packageName))
                                Log.d("AppManager","最后查有数据".plus(doublePromotionItem.versionCode))
                                appItem = AppItem(
                                    packageInfo.loadLabel(packageManager).toString(),
                                    ctx,
                                    packageInfo.loadIcon(packageManager),
                                    lifecycleOwner,
                                    packageInfo,
                                    true,
                                    doublePromotionItem.info,
                                    doublePromotionItem.versionCode,
                                    doublePromotionItem.versionName
                                )
                                appItem.downloadUrl = doublePromotionItem.info.apkFile
                                appItem.apk_sha1 = doublePromotionItem.info.apk_sha1
                                appItem.alreadyFinish = doublePromotionItem.info.alreadyFinish
                            }else{
                                appItem = AppItem(packageInfo.loadLabel(packageManager).toString(), ctx, packageInfo.loadIcon(packageManager), lifecycleOwner, packageInfo, true)
                            }
                            appItems.add(appItem)
                        }
                    }
                }
            }
            // HashMap iteration does not follow server order, so the folder order on the desktop
            // is not fixed by folderInfoList.
            folderItemMap.forEach{(key,value)->
                normalFolderItemList.add(FolderItem(key.name(), ctx, value))
            }
            // A promotion is shown unless it is hidden or already finished. Its appItem is null
            // when the promoted app is not installed.
            promotionInfoList?.let { promotionList ->
                if (promotionList.isNotEmpty()) {
                    for (item in promotionList) {
                        if(!item.hide && !item.info.alreadyFinish){
                            normalPromotionItem.add(
                                PromotionItem(
                                    item.info.name,
                                    ctx,
                                    item.info.icon,
                                    updater,
                                    item.appItem,
                                    packageManager,
                                    item.info,
                                    lifecycleOwner
                                )
                            )
                        }
                    }
                }
            }

            normalFolderItemList.forEach {
                Log.d("AppManager", "在第二".plus((it as FolderItem).name()))
            }
            appItems.forEach {
                Log.d("AppManager", "在最后".plus(it.appInfo.packageName))
            }
            // A null core list or a null download list adds nothing; neither makes the result
            // null.
            coreItemList?.let { itemList.addAll(it) }
            itemList.addAll(normalAppItemList)
            itemList.addAll(normalFolderItemList)
            itemList.addAll(normalPromotionItem)
            itemList.addAll(appItems)
            appToDownloadList?.let { itemList.addAll(it) }

            return itemList

        } finally {
            // Reached only after tryLock succeeded. Unlocking in finally keeps an exception from a
            // network call from leaving the mutex held, which would make every later refresh
            // return null.
            appUpdateLock.unlock()
        }
    }

    /**
     * Delegates to HttpHelper.isLocalIp, which decides the format of the returned string.
     */
    suspend fun getIp(): String {
        return HttpHelper.isLocalIp()
    }

    private fun getInstalledApps():List<ApplicationInfo> {
        // API 33 and above take the ApplicationInfoFlags overload, while older versions use the
        // int overload. GET_META_DATA makes each ApplicationInfo carry its meta-data bundle.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU){
            packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
        }else{
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        }
    }

    //文件夹和推广
    private suspend fun updateFolderInfo(appInfoList: List<ApplicationInfo>) {
        // The three fetches run one after another and overwrite fields as they go. If a later call
        // throws, the fields it would have set keep their previous values.
        folderInfoList =  HttpHelper.ugApiGetFolderInfoList()
        updatePromotionInfo(appInfoList)
    }

    //推广
    private suspend fun updatePromotionInfo(installedList:List<ApplicationInfo>) {
        // Only the first component of the response, the list, is used.
        val (responseList) = HttpHelper.ugApiGetPromotionList(ctx, 10, 1, null, "launcher")
        // Used as a set of installed package names; the stored value is never read.
        val isAppInstalled = HashMap<String, Int>()
        for (appInfo in installedList) {
            isAppInstalled[appInfo.packageName] = 1
        }
        val tempList = mutableListOf<PromotionInfoWithAppItem>()
        for (info in responseList) {
            Log.d("AppManager","下载云桌面的信息："+info.toString())
            val isInstalled = isAppInstalled.containsKey(info.packageName)
            // Database decides for each offer whether it may be shown, given whether the package
            // is installed. Offers it rejects are dropped.
            val allowPromotion = Database.checkAllowPromotion(info.packageName, info.offerId, info.alreadyFinish, isInstalled)
            if (allowPromotion) tempList.add(PromotionInfoWithAppItem(info))
        }
        // The old list is replaced entirely, not merged.
        promotionInfoList = tempList
        Log.d("AppManager","推广有数据"+tempList.size)
        //同时更新获得app更新情况及推荐情况
        getAppToDownloadList(installedList)
    }

    //下载及安装推荐，需要更新情况
    private fun getAppToDownloadList(installedList:List<ApplicationInfo>) {
        // Only the first component of the response, the package list, is used.
        val (pkgList) = HttpHelper.ugApiGetDesktopGameInfo(10, 1)
        val tempList  = mutableListOf<PromotionItem>()
        val installedUpdateList  = mutableListOf<PromotionItem>()
        for (info in pkgList) {
            Log.d("AppManager","遍历"+info.pkgData?.url)
            var alreadyInstalledPackage:ApplicationInfo?=null
            // A linear search for each entry, so n installed apps and m entries cost up to n*m
            // comparisons.
            for (item in installedList) {
                if (TextUtils.equals(item.packageName,info.packageName)){
                    alreadyInstalledPackage = item
                    break
                }
            }
            // Built the same way in both cases. Apart from the name, package, icon, install type,
            // url and sha1, the info fields are fixed values, and two strings come from resources.
            val item = PromotionItem(
                            info.name,
                            ctx,
                            info.icon,
                            updater,
                            null,
                            packageManager,
                            PromotionInfo(
                                ctx,
                                "",
                                null,
                                null,
                                info.packageName,
                                info.name,
                                null,
                                "",
                                "",
                                false,
                                0,
                                ctx.getString(com.og.launcher.R.string.go_to_download),
                                ctx.getString(com.og.common.R.string.open),
                                null,
                                null,
                                info.pkgData?.installPkgType,
                                info.pkgData?.url,
                                null,
                                info.pkgData?.sha1,
                                0,
                                null,
                                null,
                                null,
                                null,
                                null
                            ),
                            lifecycleOwner,
                            Constants.isAppToDownloadType
                        )
            // A package that is not installed is offered for download. An installed one is kept
            // only so getItemList can attach the server version to that app's item.
            if (alreadyInstalledPackage==null){
                if (item.info.packageName!=removePackageName) {
                    tempList+=item
                }else{
                    Log.d("AppManager","package remove")
                }
            }else{
                item.versionCode = info.versionCode
                item.versionName = info.versionName ?:""
                installedUpdateList.add(item)
            }
        }

        // Drops every suggestion whose package the user removed. Each removeIf call clears all
        // items with that name.
        val deleteList = getDeleteList()
        if (deleteList.isNotEmpty()) {
            for (packageName in deleteList) {
                tempList.removeIf { it.info.packageName == packageName }
            }
        }

        appToDownloadList = tempList
        Log.d("AppManager","下载有数据"+tempList.size)
        appInstalledUpdateList = installedUpdateList
        Log.d("AppManager","下载之前安装有数据"+installedUpdateList.size)
    }

    /**
     * Appends to a comma-separated string in the ugApp preferences. For example, a stored "a.b"
     * plus "c.d" becomes "a.b,c.d". Duplicates are not checked, and nothing removes names, so a
     * removed suggestion stays hidden on later refreshes.
     */
    fun removeAppToDownloadList(packageName: String) {
        //可以加到一个本地空间里，后级使用
        var deleteListString = SPUtils.getInstance("ugApp").getString("deleteList","")
        if (deleteListString!="") {
            deleteListString += ",$packageName"
        }else{
            deleteListString =packageName
        }
        SPUtils.getInstance("ugApp").put("deleteList",deleteListString)
    }

    /**
     * Splits the stored string back on commas. getAppToDownloadList reads the result on every
     * refresh.
     */
    fun getDeleteList(): List<String> {
        val deleteListString = SPUtils.getInstance("ugApp").getString("deleteList","")
        return deleteListString!!.split(",")
    }

    /**
     * Delegates to PrepareDialog.close; no field of this class changes.
     */
    fun closeDialog() {
        PrepareDialog.close()
    }

    /**
     * Takes effect on the next getItemList call, and null means no core items are added.
     */
    fun setCoreSpecialItemList(list:List<Item>?){
        coreItemList = list
    }
}
