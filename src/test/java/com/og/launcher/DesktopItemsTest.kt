/*
 * Robolectric tests that start the desktop through the StandIns rule and drive it by tapping
 * labelled items. They then check started intents, dialogs, toasts, log lines and the requests the
 * rule records. nextStarted drops ProcessManagerActivity launches, so each check sees the intent
 * caused by the action under test. Outcomes that come from background work are polled with waitFor
 * on a condition rather than with a single idle of the main looper.
 */
package com.og.launcher

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.og.common.promotion.PromotionInfo
import com.og.launcher.StandIns.Companion.desktop
import com.og.launcher.StandIns.Companion.desktopCount
import com.og.launcher.StandIns.Companion.installApp
import com.og.launcher.StandIns.Companion.tap
import com.og.launcher.StandIns.Companion.waitFor
import com.og.launcher.app.KeyListener
import com.og.launcher.ui.desktop.app.AppItem
import com.og.launcher.ui.desktop.folder.FolderDialog
import com.og.launcher.ui.desktop.special.PromotionDialog
import com.og.launcher.ui.desktop.special.PromotionItem
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 5, 6, 7 and 13: uninstall, folders, promotions and the key listener. */
@RunWith(RobolectricTestRunner::class)
class DesktopItemsTest {
    /**
     * The rule wraps every test; stand.origin and stand.records() expose its server, and records
     * are pairs of a request name and its JSON body.
     */
    @get:Rule
    val stand = StandIns()
    /**
     * A getter, so each use reads the shadow of the current test's application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun nextStarted(): Intent? {
        // Each read takes an intent off the queue, so two calls in a row return different
        // launches, and null once the queue is empty.
        var intent = app.nextStartedActivity
        while (intent != null && intent.component?.className == ProcessManagerActivity::class.java.name) intent = app.nextStartedActivity
        return intent
    }

    @Test
    fun longPressOpensTheUninstallScreen() {
        val activity = desktop()
        tap(activity, "Game center", long = true)
        // Game center gives no delete intent, while Mail below gives ACTION_DELETE for its
        // package.
        assertNull(nextStarted())
        tap(activity, "Mail", long = true)
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_DELETE, intent.action)
        assertEquals("package:com.example.mail", intent.dataString)
    }

    @Test
    fun folderShowsItsAppsInTwoColumnsAndLaunchesThem() {
        val activity = desktop()
        tap(activity, "Tools")
        val dialog = ShadowDialog.getLatestDialog() as FolderDialog
        assertEquals("Tools", dialog.findViewById<TextView>(R.id.textView).text)
        val rv = dialog.findViewById<RecyclerView>(R.id.folder_rv)
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        // A fixed 480 by 480 layout makes the RecyclerView create its child views; without it
        // getChildAt(0) would be null.
        rv.measure(0, 0); rv.layout(0, 0, 480, 480)
        rv.getChildAt(0).performClick()
        // Advances the main looper clock by one second so that delayed work posted by the click
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Either folder app passes, since which one is child 0 is not asserted; peeking leaves the
        // intent in the queue.
        waitFor("the app") { app.peekNextStartedActivity()?.`package` in listOf("com.example.notes", "com.example.calc") }
    }

    @Test
    fun redirectOfferWithoutLinkToastsItsError() {
        val activity = desktop()
        tap(activity, "Quiz")
        // Polled, because the toast appears only after background work.
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Offer not available" }
    }

    @Test
    fun offerDialogOpensTheTrackingLink() {
        val browse = Intent(Intent.ACTION_VIEW, Uri.parse("${stand.origin}/files/track"))
        // Registers a browser activity for the exact view intent of the tracking link, so that
        // link resolves to an activity.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(browse,
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val activity = desktop()
        tap(activity, "News")
        waitFor("the offer") { ShadowDialog.getLatestDialog() is PromotionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Install News and earn 50 diamonds", dialog.findViewById<TextView>(R.id.description).text)
        val button = dialog.findViewById<Button>(R.id.download_btn)
        assertEquals("Get", button.text)
        button.performClick()
        // Only the data URI is compared; the component the launcher picks is not checked.
        assertEquals(browse.data, nextStarted()!!.data)
    }

    @Test
    fun installedOfferCanBeHiddenAndStartsTheApp() {
        // Installed before the desktop starts, so the offer already sees the app and shows "Open".
        installApp("com.example.news", "News")
        val activity = desktop()
        tap(activity, "News")
        waitFor("the offer") { ShadowDialog.getLatestDialog() is PromotionDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Open", dialog.findViewById<Button>(R.id.download_btn).text)
        // Checking the box is enough to start hiding the offer; nothing else is clicked before the
        // reload.
        dialog.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        // the offer goes, the installed app stays as a plain app
        waitFor("the reload") {
            // Passes only when exactly one item is named News and it is a plain AppItem; a null
            // list compares unequal, so polling continues.
            runBlocking { activity.manager.getItemList(true) }?.filter { it.name() == "News" }?.map { it.javaClass } ==
                listOf(AppItem::class.java)
        }
        dialog.findViewById<Button>(R.id.download_btn).performClick()
        waitFor("the app") { nextStarted()?.`package` == "com.example.news" }
    }

    @Test
    fun longPressOnAnOfferAsksThenHidesIt() {
        val activity = desktop()
        tap(activity, "Shop", long = true)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button confirms the hide.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Nine is one fewer than the ten items of a full desktop.
        waitFor("the reload") { desktopCount(activity) == 9 }
        // Hiding an offer must not post an install report.
        assertFalse(stand.records().any { it.first == "installEvent" })
    }

    /** A promotion like Shop, with the given fields changed. */
    private fun offer(activity: MainActivity, change: JSONObject.() -> Unit, installed: AppItem?): PromotionItem {
        // The path is relative to the working directory; "{server}" becomes the rule's origin so
        // links in the sample point at its server.
        val sample = JSONObject(File("../stubs/sample.json").readText().replace("{server}", stand.origin))
        // The first promotion entry is changed in place by the given block.
        val json = sample.getJSONArray("promotions").getJSONObject(0).apply(change)
        // single() fails unless exactly one offer is parsed.
        val info = PromotionInfo.parsePromotionList(activity, JSONArray().put(json)).single()
        // The activity fills several constructor roles; installed is null for an offer whose app
        // is absent.
        return PromotionItem(info.name, activity, info.icon, activity, installed, activity.packageManager, info, activity)
    }

    @Test
    fun offerBranchesByStatusAndInstallState() {
        val activity = desktop()
        // status 5 with the app installed: started at once
        installApp("com.example.shop", "Shop")
        val appInfo = activity.packageManager.getApplicationInfo("com.example.shop", 0)
        // Built from the now installed ApplicationInfo and passed as the installed app, so the
        // offer can start it.
        val shop = AppItem("Shop", activity, null, activity, appInfo, true)
        offer(activity, { put("button_status", 5) }, shop).click(null)
        waitFor("the app") { nextStarted()?.`package` == "com.example.shop" }
        // Starting the app directly means no offer dialog opened.
        assertFalse(ShadowDialog.getLatestDialog() is PromotionDialog)
        // status 2 (in progress) not installed: the dialog offers the second button text
        offer(activity, { put("button_status", 2); put("package_name", "com.example.other") }, null).click(null)
        waitFor("the offer") { ShadowDialog.getLatestDialog() is PromotionDialog }
        // For status 2 the button shows "Open" even though the app is not installed.
        assertEquals("Open", ShadowDialog.getLatestDialog().findViewById<Button>(R.id.download_btn).text)
    }

    @Test
    fun keyListenerLogsTheRecentAppsKeyWhileTheDesktopLives() {
        // setup runs create, start and resume, so the receiver is registered.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Looks for a KeyListener whose filter has ACTION_CLOSE_SYSTEM_DIALOGS.
        fun registered() = app.registeredReceivers.any {
            it.broadcastReceiver is KeyListener && it.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        assertTrue(registered())
        // The "reason" extra selects the recent-apps case.
        controller.get().sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        // Broadcasts are delivered on the main looper, so it must be idled before the log is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("OgLauncher").any { it.msg == "get key recentapps event" })
        controller.pause().stop().destroy()
        // After destroy the receiver must be gone.
        assertFalse(registered())
    }
}
