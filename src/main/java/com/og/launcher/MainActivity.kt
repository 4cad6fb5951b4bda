/*
 * A launcher home screen shows apps from AppManager in a three-column grid and refreshes it when
 * packages change or when the manager calls back through Updater. onCreate wires the adapter,
 * manager and broadcast receivers, then prepares promotion data from the advertising ID off the
 * main thread. Each resume reloads the list, waiting for an IP if needed, and starts a 30-minute
 * idle timer that reports an idle event. Every list load runs on IO and hands the result to the
 * adapter on the main thread.
 */
package com.og.launcher

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.og.common.Constants
import com.og.common.api.HttpHelper
import com.og.common.utils.GaidHelper
import com.og.launcher.app.KeyListener
import com.og.launcher.internal.app.AppListener
import com.og.launcher.internal.app.AppManager
import com.og.launcher.internal.promotion.Database
import com.og.launcher.ui.desktop.app.AppAdapter
import com.og.launcher.ui.desktop.preLaunch.PrepareDialog
import com.og.launcher.ui.desktop.special.ProcessManagerItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity(), Updater {
    /**
     * Both are set in onCreate, so nothing may touch them before it runs.
     */
    lateinit var manager: AppManager
    lateinit var adapter: AppAdapter

    //所有关于 app 的动作的接收
    private val appListener = AppListener(this)

    private val keyListener = KeyListener()

    private val tag = "main-activity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)

        val context = this

        val packageManager = packageManager

        val rv: RecyclerView = findViewById(R.id.rv)
        rv.layoutManager = GridLayoutManager(context, 3)

        adapter = AppAdapter(context, true)
        rv.adapter = adapter

        // Passing this as updater lets the manager call appStatusUpdate and setNotAllowAndUpdate
        // below.
        manager = AppManager(
            ctx = context,
            lifecycleOwner = this,
            updater = this,
            packageManager = packageManager,
            selfName = packageName,
        )

        val processManagerName = getString(R.string.process_manager)
        val processManagerIcon = AppCompatResources.getDrawable(context, R.drawable.process_icon)
        val processItem = ProcessManagerItem(processManagerName, context, processManagerIcon)
        // The process manager entry is built from resources and given to the manager as its only
        // core special item.
        manager.setCoreSpecialItemList(listOf(processItem))

        //监听 app 的 添加和删除
        val filterApp = IntentFilter()
        filterApp.addAction(Intent.ACTION_PACKAGE_ADDED)
        filterApp.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match neither action.
        filterApp.addDataScheme("package")
        registerReceiver(appListener, filterApp)
        registerReceiver(keyListener, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))


        // The GAID lookup comes first because preparePromotion needs it, and the first-launch
        // dialog setup runs only after promotion data is prepared.
        lifecycleScope.launch(Dispatchers.IO) {
            val gaid = GaidHelper.getGaid(context)
            Database.preparePromotion(gaid)
            PrepareDialog.firstTimeLaunch(context)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver calls in onCreate.
        unregisterReceiver(appListener)
        unregisterReceiver(keyListener)
        idleJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // delayTime is not used, so the list reloads at once.
        update(0L)
        // Requests portrait and then clears the request in the same call, so orientation is forced
        // through portrait before going back to unspecified.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        startIdleTimer()
    }

    override fun onPause() {
        super.onPause()
        // If idle was not yet reported, the timer keeps running across the pause. For example,
        // pausing at minute 10 and resuming at minute 15 leaves the first job in place, and it
        // still fires 30 minutes after the first resume.
        if (isIdleReported) {
            cancelIdleTimer()
        }
    }

    /**
     * Back is swallowed so the home screen can't be closed with it.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Do nothing
    }


    // 监听新的 intent
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(tag, "onNewIntent: ${intent.action}")
        if (Intent.ACTION_MAIN == intent.action) {
            Log.i(tag, "onNewIntent: HOME Key")
        }


    }


    var isIdleReported = false
    private var idleJob: Job? = null

    private fun startIdleTimer() {
        // An existing job is left alone, so repeated resumes don't stack timers.
        if (idleJob != null) return

        idleJob = lifecycleScope.launch(Dispatchers.Default) {
            // 30 × 60 × 1000 = 1,800,000 ms, which fits in an Int.
            delay(30 * 60 * 1000) // 30 minutes
            withContext(Dispatchers.IO) {
                sendIdleLog(Constants.event_type_desktop_in_free.toString())
                isIdleReported = true
            }
        }
    }

    private fun cancelIdleTimer() {
        idleJob?.cancel()
        // Clearing the job lets the next resume start a fresh timer.
        idleJob = null
        isIdleReported = false
        lifecycleScope.launch(Dispatchers.IO) {
            sendIdleLog(Constants.event_type_desktop_out_free.toString())
        }
    }


    internal fun sendIdleLog(eventType: String) {
        Log.d(tag, "进入闲置：上报日志")
        // This makes the network call on the calling thread, and both callers run it on
        // Dispatchers.IO.
        HttpHelper.eventUpdateHttp(
            eventType,
            "com.og.launcher",
            Constants.channel_desktop
        )
    }

    private fun update(delayTime: Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            val ipStr = manager.getIp()
            // An empty IP means the network isn't ready yet: poll once a second for up to 61 tries
            if (ipStr != null && ipStr.isEmpty()) {
                for (i in 0..60) {
                    delay(1000L)
                    val ipStrTemp = manager.getIp()
                    if (!ipStrTemp.isNullOrEmpty()) {
                        getItemList()
                        return@launch
                    }
                }
                return@launch
            }
            getItemList()
        }
    }

    private suspend fun getItemList() {
        // If the manager returns null, the grid keeps its current items.
        val itemList = manager.getItemList(true) ?: return

        withContext(Dispatchers.Main) {
            adapter.setItemList(itemList)
        }

    }

    override fun appStatusUpdate(packageName: String?) {
        val context = this
        lifecycleScope.launch(Dispatchers.IO) {
            if (packageName != null) {
                // A package that maps to a promotion offer is reported as an install before the
                // list is rebuilt. A null packageName skips the report but still refreshes.
                val offerId = Database.getOfferIdByPackageName(packageName)
                if (offerId != null) {
                    HttpHelper.ugApiInfoPromotionInstallation(context, offerId, packageName)
                }
            }
            manager.closeDialog()
            val itemList = manager.getItemList(true) ?: return@launch

            withContext(Dispatchers.Main) {
                adapter.setItemList(itemList)
            }

        }
    }

    override fun setNotAllowAndUpdate(packageName: String, offerId: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The package is marked not allowed and dropped from the download list before the
            // reload, so the new list reflects both changes.
            Database.setNotAllowPromotion(packageName, offerId)
            manager.removeAppToDownloadList(packageName)
            val itemList = manager.getItemList(true) ?: return@launch

            withContext(Dispatchers.Main) {
                adapter.setItemList(itemList)
            }

        }
    }


}
