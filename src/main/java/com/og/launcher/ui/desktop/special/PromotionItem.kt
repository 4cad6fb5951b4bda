/*
 * Shows a promoted app as a desktop tile and decides what a tap or long press on it does. The
 * constructor redraws the icon with a download or diamond badge showing the point count, and
 * copies the APK link, hash and finish flag onto the linked AppItem when one is given. A tap first
 * offers to cancel a running circular download. Otherwise, on the main coroutine, it launches the
 * installed app, starts a download through RoundDownLoadUtils, or shows a PromotionDialog whose
 * handler downloads, opens the tracking link or hands off to the AppItem. The isLoading flag is
 * passed into RoundDownLoadUtils, and downloadApp starts nothing new while it is set.
 */
package com.og.launcher.ui.desktop.special

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.og.common.CommTextDialog
import com.og.common.promotion.PromotionInfo
import com.og.common.utils.AppUtils
import com.og.common.utils.BmHelper
import com.og.launcher.Constants
import com.og.launcher.DownLoadMapUtils
import com.og.launcher.R
import com.og.launcher.RoundDownLoadUtils
import com.og.launcher.Updater
import com.og.launcher.internal.promotion.Database
import com.og.launcher.ui.desktop.Item
import com.og.launcher.ui.desktop.app.AppItem
import com.og.launcher.ui.desktop.app.AppViewHolder
import com.og.launcher.ui.desktop.preLaunch.PrepareDialog

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Whether app is null picks one of the two tap paths in click, and isAppToDownloadType is compared
 * with Constants.isAppToDownloadType to choose the download badge and the no-dialog download path.
 */
class PromotionItem(
    name: String,
    ctx: Context,
    icon: Drawable?,
    private val updater: Updater,
    private val app: AppItem?,
    private val packageManager: PackageManager,
    val info: PromotionInfo,
    private val lifecycleOwner: LifecycleOwner,
    private val isAppToDownloadType: Int = 0
) : Item(name, ctx, icon) {

    /**
     * Stays null until downloadApp starts an in-tile download, so until then the cancel action in
     * click does nothing.
     */
    private var roundDownLoadUtils: RoundDownLoadUtils? = null

    var versionCode = 0
    var versionName = ""
    private val tag = "promotion-item"
    /**
     * The same AtomicBoolean object is handed to downloadIcon, so RoundDownLoadUtils sees the
     * value that downloadApp set to true.
     */
    private var isLoading: AtomicBoolean = AtomicBoolean(false)

    init {
        var bitmap = BmHelper.createAppIcon(icon())
        // The download badge applies when the type matches or is_reward is 0, and the diamond
        // badge applies otherwise. A finished promotion keeps the plain icon; for example,
        // is_reward 1 with type 0 and not finished gets the diamond.
        if ((isAppToDownloadType == Constants.isAppToDownloadType || info.is_reward == 0) && !info.alreadyFinish) {
            //如果是下载达标的apk，走这个分支
            val mResources = ctx.resources
            val source = BitmapFactory.decodeResource(mResources, R.drawable.ic_download)
            bitmap = BmHelper.addForAppToDownloadIcon(ctx, bitmap, info.points, source)
            // The decoded badge has already been drawn into bitmap, so it is recycled right away.
            source.recycle()
        } else if (!info.alreadyFinish) {
            val source = BitmapFactory.decodeResource(ctx.resources, R.drawable.ic_diamond_app)
            bitmap = BmHelper.addPointForPromotionIcon(ctx, bitmap, info.points, source)
            source.recycle()
        }
        this.icon = BitmapDrawable(ctx.resources, bitmap)
        // A null link or hash becomes an empty string on the linked AppItem.
        app?.downloadUrl = info.apkFile ?: ""
        app?.apk_sha1 = info.apk_sha1 ?: ""
        app?.alreadyFinish = info.alreadyFinish
    }

    override fun click(holder: AppViewHolder?) {
        // While the tile shows its circular download animation, a tap only asks whether to cancel
        // and returns; no launch or dialog follows.
        if (holder != null && holder.isCicleAnimationShow()) {
            CommTextDialog.Builder(ctx)
                .setTextNo(ctx.getString(com.og.common.R.string.back))
                .setTextYes(ctx.getString(com.og.common.R.string.sure))
                .setTextContent(ctx.getString(com.og.common.R.string.cancel_download_hint))
                .setYesClickListener { dialog, _ ->
                    roundDownLoadUtils?.cancelTask(lifecycleOwner, info, holder)
                    dialog.dismiss()
                }
                .setNoClickListener { dialog, _ ->
                    dialog.dismiss()
                }.builder().showDialog()
            return
        }

        // A redirect offer with no tracking link cannot be opened, so it shows errStr or a fixed
        // code and stops.
        if (info.trackingLink == null && TextUtils.equals(
                info.download_type, "redirect")
        ) {
            if (info.errStr == null) {
                Toast.makeText(ctx, "ERR-203278", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(ctx, info.errStr, Toast.LENGTH_SHORT).show()
            }
            return
        }

        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val notAllowPromotion =
                Database.getNotAllowPromotion(info.packageName, info.offerId)
            app?.let { app ->
                val hasInstall = AppUtils.checkInstance(ctx.packageManager, info.packageName)
                Log.d("PromotionItem", "没有参与资格的$hasInstall")
                // A status of 4 or more with the package installed opens the app directly and
                // skips the dialog.
                if ( info.button_status >= 4 && hasInstall){
                    AppUtils.launchApp(
                        ctx,
                        info.packageName
                    )
                    return@launch
                }
                // With an AppItem, the dialog always uses the installed button text and
                // point_desc2. Confirming goes to PrepareDialog for the apk type, or to the
                // AppItem's own click otherwise.
                val dialog = PromotionDialog(
                    ctx, name(), icon(),
                    info.buttonStrAlreadyInstalled,
                    info.point_desc2 ?: "",
                    info.alreadyInstallDescription,
                object : PDHandler {
                    override fun onClick(notShow: Boolean) {
                        if (TextUtils.equals(info.download_type, "apk")) {
                            PrepareDialog.launchActivity(ctx, lifecycleOwner, info.packageName, app)
                        } else {
                            app.click(holder)
                        }
                    }
                    override fun setOnCheckedChangeListener(isChecked: Boolean) {
                        if (isChecked) {
                            // Only ticking the box records the package and offer as not allowed;
                            // unticking does nothing.
                            updater.setNotAllowAndUpdate(info.packageName, info.offerId)
                        }
                    }
                },true)
                dialog.show()
            } ?: run {
                val hasInstall = AppUtils.checkInstance(ctx.packageManager, info.packageName)
                Log.d("PromotionItem", "有参与资格的$hasInstall")
                //状态可用且已安装且可用时，直接调用第三方打开
                if ( info.button_status >= 4 && hasInstall){
                    AppUtils.launchApp(
                        ctx,
                        info.packageName
                    )
                    return@launch
                }

                // Items of the download type skip the dialog and start the download at once.
                if (isAppToDownloadType == Constants.isAppToDownloadType) {
                    downloadApp(holder)
                } else {
                    // Status 2 or 3, or an installed package, selects the installed text and
                    // point_desc2; otherwise the not-installed text and description are used. For
                    // example, status 4 with the package not installed gets the not-installed
                    // texts, because 4 is outside 2 until 4.
                    val dialog = PromotionDialog(ctx, name(), icon(),
                        if(info.button_status in 2 until 4 || hasInstall )info.buttonStrAlreadyInstalled else info.buttonStrNotInstalled,
                        if(info.button_status in 2 until 4 || hasInstall) info.point_desc2 ?: "" else info.description ,"",object : PDHandler {
                        override fun onClick(notShow: Boolean) {
                            if (TextUtils.equals(info.download_type, "apk")) {
                                downloadApp(holder)
                            } else {
                                    //app为空说明商店应用没有获取到apk链接，使用预置浏览器打开
                                    val intent =
                                        Intent(Intent.ACTION_VIEW, Uri.parse(info.trackingLink))
                                    // If no activity resolves the link, only an error is logged
                                    // and nothing opens.
                                    if (intent.resolveActivity(packageManager) != null) {
                                        ctx.startActivity(intent)
                                    } else {
                                        Log.e(tag, "open tracking link failed:no browser found ")
                                    }
                                }

                        }
                        override fun setOnCheckedChangeListener(isChecked: Boolean) {
                            if (isChecked) {
                                updater.setNotAllowAndUpdate(info.packageName, info.offerId)
                            }
                        }
                    },false)
                    dialog.show()
                }
            }
        }
    }

    override fun showDownLoadView(holder: AppViewHolder?){
        // Only replaces an existing entry: a package already in the map gets the new holder. With
        // no entry, nothing is added. With a null holder, the entry is removed and not restored.
        if (DownLoadMapUtils.map.remove(info.packageName) != null && holder != null) {
            DownLoadMapUtils.map[info.packageName] = holder
        }
    }

    /**
     * Builds a fresh AppItem with no icon that carries the promotion's link, hash, finish flag and
     * info for the download code.
     */
    private fun downloadApp(holder: AppViewHolder?) {
        val appInfo = ApplicationInfo()
        appInfo.packageName = info.packageName
        val appItem = AppItem(
            info.packageName,
            ctx,
            null,
            lifecycleOwner,
            appInfo,
            false
        )
        appItem.downloadUrl = info.apkFile
        appItem.apk_sha1 = info.apk_sha1
        appItem.alreadyFinish = info.alreadyFinish
        appItem.promotionItem = info

        // A holder with no download in progress starts the in-tile round download. With no holder,
        // the prepare screen opens instead. While isLoading is true, neither happens, though the
        // AppItem is still built.
        if(holder != null && !isLoading.get()){
            isLoading.set(true)
            roundDownLoadUtils = RoundDownLoadUtils(ctx, info.packageName)
            roundDownLoadUtils?.downloadIcon(ctx,lifecycleOwner,info.packageName,appItem,holder,isLoading)
        }else if (!isLoading.get()) {
            // Unlike the call in click, no AppItem is passed here.
            PrepareDialog.launchActivity(ctx, lifecycleOwner, info.packageName)
        }
    }

    override fun longClick() {
        // An installed package is handed to AppUtils.deleteApk. Otherwise a confirm dialog is
        // shown, and OK marks the offer as not allowed.
        if (AppUtils.checkInstance(ctx.packageManager, info.packageName)) {
            AppUtils.deleteApk(ctx, info.packageName)
        } else {
            AlertDialog.Builder(ctx)
                .setTitle(null)
                .setMessage(ctx.getString(R.string.confirm_remove_promotion))
                .setPositiveButton(ctx.getString(android.R.string.ok)) { dialog, _ ->
                    updater.setNotAllowAndUpdate(info.packageName, info.offerId)
                    dialog.dismiss()
                }
                .setNegativeButton(ctx.getString(android.R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }
}
