/*
 * An app icon on the desktop grid. It can carry an update badge, asks whether to update when
 * tapped, and starts uninstall on long press. The constructor adds the badge only when three
 * things hold: a promotion is attached, the installed version is below versionCode, and the
 * package's "updateSwitch" preference is not false. click either offers to cancel a running
 * download or compares versions on the IO dispatcher before opening the app through PrepareDialog
 * or showing the update prompt. downloadApp creates roundDownLoadUtils, and the cancel path of
 * click later uses it, so a cancel only reaches a download this same instance started.
 */
package com.og.launcher.ui.desktop.app

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.og.common.CommTextDialog
import com.og.common.Constants
import com.og.common.api.HttpHelper
import com.og.common.promotion.PromotionInfo
import com.og.common.sp.SPUtils
import com.og.common.utils.AppUtils
import com.og.common.utils.BmHelper
import com.og.common.utils.ThreadUtils
import com.og.launcher.R
import com.og.launcher.RoundDownLoadUtils
import com.og.launcher.ui.desktop.Item
import com.og.launcher.ui.desktop.preLaunch.PrepareDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppItem: Item{
    private val lifecycleOwner: LifecycleOwner
    var appInfo: ApplicationInfo
    val canUninstall: Boolean

    /**
     * When non-null, this enables the update badge and the download and cancel paths; its
     * packageName and points are read from here.
     */
    var promotionItem: PromotionInfo?=null

    /**
     * This is the target version. Installed 5 against 7 leads to the update prompt, while
     * installed 7 or higher opens the app directly.
     */
    var versionCode:Int=0

    var versionName:String=""
    var downloadUrl:String?=null
    var apk_sha1:String?=null
    var alreadyFinish = false
    private val tag="app-item"
    /**
     * Stays null until downloadApp runs on this instance, so the cancel call in click is skipped
     * through ?. before that.
     */
    private var roundDownLoadUtils:RoundDownLoadUtils?=null
    /**
     * Passed into RoundDownLoadUtils.downloadIcon and checked before each start, so a second tap
     * cannot begin a parallel download.
     */
    private var isLoading:AtomicBoolean=AtomicBoolean(false)

    constructor(name:String, ctx: Context, icon: Drawable?, lifecycleOwner:LifecycleOwner
    , appInfo: ApplicationInfo, canUninstall: Boolean, promotionItem:PromotionInfo?=null, versionCode:Int=0, versionName:String=""):super(name, ctx, icon){
        this.lifecycleOwner=lifecycleOwner
        this.appInfo=appInfo
        this.canUninstall=canUninstall
        this.promotionItem=promotionItem
        this.versionCode=versionCode
        this.versionName=versionName
        var iconBitmap=BmHelper.createAppIcon(icon())
        Log.d("app-item","需要更新的数据不为空"+promotionItem)
        // A missing "updateSwitch" entry reads as true, so packages the user never declined still
        // get the badge.
        if(promotionItem!=null&&AppUtils.getVersionCode(ctx,appInfo.packageName)<versionCode
                &&SPUtils.getInstance("updateSwitch").getBoolean(appInfo.packageName,true)){
            val updateIcon= BitmapFactory.decodeResource(ctx.resources, R.drawable.icon_update)
            //draw update icon
            iconBitmap= BmHelper.addForAppToDownloadIcon(ctx, iconBitmap, promotionItem.points, updateIcon)
            // The decoded badge bitmap is recycled right after composing and must not be used past
            // this point.
            updateIcon.recycle()
        }
        val iconDrawable=BitmapDrawable(ctx.resources, iconBitmap)
        // Replaces the icon handed to super with the composed, possibly badged, bitmap.
        this.icon = iconDrawable
    }

    override fun click(holder: AppViewHolder?) {
        // A visible progress ring means a download is under way, so the tap offers to cancel
        // instead of opening the app.
        if(holder!=null&&holder.isCicleAnimationShow()){
            var builder=CommTextDialog.Builder(ctx)
            builder.setTextNo(ctx.getString(com.og.common.R.string.back)).setTextYes(ctx.getString(com.og.common.R.string.sure))
                .setTextContent(ctx.getString(com.og.common.R.string.cancel_download_hint))
                .setYesClickListener{dialog,which->
                    val promotion=promotionItem
                    if(promotion!=null){
                        roundDownLoadUtils?.cancelTask(lifecycleOwner, promotion,holder)
                    }
                    dialog.dismiss()
                }
                .setNoClickListener{dialog,which->
                    dialog.dismiss()
                }.builder().showDialog()
        }else {
            // The version lookup and the event call run on IO, and the dialog below switches back
            // to Main to be shown.
            lifecycleOwner.lifecycleScope.launch (Dispatchers.IO){
                // Removing the package means later setImageRound calls no longer draw the
                // completion marker for it.
                ThreadUtils.installComplete.remove(appInfo.packageName)
                val versionCode = AppUtils.getVersionCode(ctx, appInfo.packageName)
                Log.d(tag, "获取本地版本" + versionCode)
                Log.d(tag, "获取网络版本" + this@AppItem.versionCode)
                // This compares the local versionCode, read from the installed app, with the field
                // value. Equal or newer counts as up to date.
                if (versionCode >= this@AppItem.versionCode) {
                    HttpHelper.eventUpdateHttp(Constants.event_type_desktop_open_app.toString(),name(),Constants.channel_desktop)
                    launchActivity()
                } else {
                    if (SPUtils.getInstance("updateSwitch").getBoolean(appInfo.packageName, true)) {
                        withContext(Dispatchers.Main) {
                            val builder = AlertDialog.Builder(ctx)
                                .setTitle(null)
                                .setMessage(ctx.getString(R.string.confirm_update_promotion))
                                .setPositiveButton(ctx.getString(android.R.string.ok)) { dialog, which ->
                                    downloadApp(holder)
                                    dialog.dismiss()
                                }
                                .setNegativeButton(ctx.getString(android.R.string.cancel)) { dialog, which ->
                                    SPUtils.getInstance("updateSwitch").put(appInfo.packageName,false)
                                    dialog.dismiss()
                                    // The app still opens after the update is declined.
                                    launchActivity()
                                }
                            val create = builder.create()
                            if (!create.isShowing) {
                                create.show()
                            }
                        }

                    } else {
                        launchActivity()
                    }
                }
            }
        }
    }

    internal fun downloadApp(holder: AppViewHolder?){
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val appInfo = ApplicationInfo()
            appInfo.packageName=promotionItem?.packageName
            val pkName=promotionItem?.packageName?:""
            // This copy carries the promotion package name and download fields into
            // RoundDownLoadUtils, and it is built with a null icon.
            val item = AppItem(
                    pkName,
                    ctx,null,lifecycleOwner,appInfo,false,promotionItem,versionCode,versionName)
            item.downloadUrl=downloadUrl
            item.apk_sha1=apk_sha1
            item.alreadyFinish=alreadyFinish
            // With a holder, the ring-based download starts under the isLoading guard. Without a
            // holder, the app is only opened through PrepareDialog.
            if(holder!=null&&!isLoading.get()){
                isLoading.set(true)
                roundDownLoadUtils= RoundDownLoadUtils(ctx,this@AppItem.appInfo.packageName)
                roundDownLoadUtils?.downloadIcon(ctx,lifecycleOwner,this@AppItem.appInfo.packageName, item, holder,isLoading)
            }else if(!isLoading.get()) {
                isLoading.set(true)
                PrepareDialog.launchActivity(ctx,lifecycleOwner, this@AppItem.appInfo.packageName)
                isLoading.set(false)
            }
        }
    }

    /**
     * Posting to Main lets click call this from inside its IO coroutine.
     */
    internal fun launchActivity(){
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            PrepareDialog.launchActivity(ctx,lifecycleOwner, this@AppItem.appInfo.packageName)
        }
    }

    override fun showDownLoadView(holder: AppViewHolder?) {
        holder?.setImageRound(appInfo.packageName)
    }

    /**
     * ACTION_DELETE with a package: URI opens the system uninstall screen. The package also leaves
     * installComplete, so its completion marker is not redrawn.
     */
    override fun longClick() {
        if (canUninstall) {
            ThreadUtils.installComplete.remove(appInfo.packageName)
            // 删除应用
            val packageUri = Uri.fromParts("package", appInfo.packageName, null)
            var intent = Intent(Intent.ACTION_DELETE, packageUri)
            ctx.startActivity(intent)
        } else {
            // Items built with canUninstall false, such as the copies made in downloadApp, only
            // log here.
            Log.i(tag, "try to uninstall " + appInfo.packageName + " which can not be uninstall")
        }
    }
}
