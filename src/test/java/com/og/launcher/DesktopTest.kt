/*
 * Robolectric tests of the desktop list and the rules behind it. They cover item order and kinds
 * from getItemList(true), parsing of game-list entries, waiting for a device IP, the promotion
 * Database, package broadcasts and idle reports. Most tests start through StandIns.desktop, then
 * poll with waitFor until background reloads settle, counting items with desktopCount. The
 * promotion test calls Database directly and so initialises it first.
 */
package com.og.launcher

import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.og.common.api.DownloadInfo
import com.og.launcher.StandIns.Companion.desktop
import com.og.launcher.StandIns.Companion.desktopCount
import com.og.launcher.StandIns.Companion.waitFor
import com.og.launcher.internal.promotion.Database
import com.og.launcher.ui.desktop.app.AppItem
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DesktopTest {
    @get:Rule
    val stand = StandIns()

    /**
     * Returns null while the holder is not laid out; reloads are detected by comparing the
     * returned drawable by identity.
     */
    private fun iconAt(activity: MainActivity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)
            ?.itemView?.findViewById<ImageView>(R.id.icon)?.drawable

    /**
     * The !! fails the test if the manager returns no list.
     */
    private fun items(activity: MainActivity) = runBlocking { activity.manager.getItemList(true) }!!

    @Test
    fun desktopListsItemsInOrder() {
        val items = items(desktop())
        val kinds = items.map { "${it.javaClass.simpleName}:${it.name()}" }
        // Ten items, the count that other tests compare desktopCount against.
        assertEquals(listOf(
            "ProcessManagerItem:Process manager", "AppItem:Game center", "FolderItem:Tools",
            "PromotionItem:Shop", "PromotionItem:News", "PromotionItem:Quiz",
            "AppItem:Chess", "AppItem:Mail", "PromotionItem:Racer", "PromotionItem:Golf"), kinds)
        // The installed game carries its remote version for the update badge.
        assertEquals(5, (items[6] as AppItem).versionCode)
        // Mail, at index 7, carries no promotion.
        assertEquals(null, (items[7] as AppItem).promotionItem)
    }

    @Test
    fun appsWithStyledLabelsAreShown() {
        // The label is a SpannableString, so the check shows that the item name comes from the
        // text's characters.
        StandIns.installApp("com.example.styled", SpannableString("Styled"))
        assertTrue(items(desktop()).any { it is AppItem && it.name() == "Styled" })
    }

    @Test
    fun eachGameListEntryIsReadOnItsOwn() {
        val common = """"name": "A", "version_name": "1", "description": "", "grant_all_permissions": true,
            "disable_package_verification": false, "allow_install_other_app": false, "version_code": 1"""
        // the first entry has no icon, the second no package data but external data
        val games = DownloadInfo.parseDownloadInfo(JSONArray("""[{"package_name": "p.a", $common},
            {"package_name": "p.b", $common, "icon_base64": "",
             "external_data": {"use_aws": false, "url": "u", "sha1": "s", "timeout_sec": 1}}]"""))
        // Both entries are kept, even though each lacks a different part.
        assertEquals(listOf("p.a", "p.b"), games.map { it.packageName })
        assertEquals(null, games[0].icon)
        assertEquals("u", games[1].extData?.url)
    }

    @Test
    fun emptyIpMakesTheDesktopWaitUntilItArrives() {
        // The device service answers with an empty IP.
        stand.device("""{"ip": ""}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A real sleep lets background threads retry, then idling runs what they posted; the
        // desktop must still be empty.
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, desktopCount(activity))
        stand.device("""{"ip": "10.0.2.15"}""")
        // Once an IP arrives, the desktop fills to all ten items without a restart.
        waitFor("the desktop after the ip") { desktopCount(activity) == 10 }
    }

    @Test
    fun promotionRules() = runBlocking {
        Database.init(RuntimeEnvironment.getApplication())
        // Database must be initialised and prepared for an advertising id before the checks.
        Database.preparePromotion("gaid-1")
        // not installed, installed and not completed: allowed; a second check of a stored one too
        assertTrue(Database.checkAllowPromotion("p.a", "1", false, false))
        assertTrue(Database.checkAllowPromotion("p.a", "1", false, false))
        assertTrue(Database.checkAllowPromotion("p.b", "2", false, true))
        // installed and completed: refused, and stays refused
        assertFalse(Database.checkAllowPromotion("p.c", "3", true, true))
        // Stays refused even though this second call says not completed.
        assertFalse(Database.checkAllowPromotion("p.c", "3", false, true))
        // a stored offer that is completed now is refused from then on
        assertFalse(Database.checkAllowPromotion("p.a", "1", true, false))
        assertFalse(Database.checkAllowPromotion("p.a", "1", false, false))
        // The stored offer id is found by package.
        assertEquals("2", Database.getOfferIdByPackageName("p.b"))
        // refused by the user
        Database.setNotAllowPromotion("p.b", "2")
        assertTrue(Database.getNotAllowPromotion("p.b", "2"))
        assertFalse(Database.checkAllowPromotion("p.b", "2", false, true))
        // the same advertising id keeps the rows, a changed one clears them
        Database.preparePromotion("gaid-1")
        assertTrue(Database.getNotAllowPromotion("p.b", "2"))
        Database.preparePromotion("gaid-2")
        assertFalse(Database.getNotAllowPromotion("p.b", "2"))
    }

    @Test
    fun firstLaunchMarksInstalledAppsAsPrepared() {
        desktop()
        // The start marks them in a coroutine of its own: wait for the row without writing one.
        val status = Database.init(RuntimeEnvironment.getApplication()).externalDataInfo()
        waitFor("first boot") { runBlocking { status.getExternalStatus("com.example.chess") != null } }
        runBlocking {
            // After the start, first boot is over.
            assertFalse(Database.firstTimeBoot())
            assertFalse(Database.needUpdate("com.example.chess"))
            // A package unknown at first boot still needs an update.
            assertTrue(Database.needUpdate("com.example.installed.later"))
        }
    }

    @Test
    fun refusedOfferLeavesTheDownloadList() {
        val activity = desktop()
        // An empty offer id is enough to drop Racer.
        activity.setNotAllowAndUpdate("com.example.racer", "")
        // Racer goes, so the count drops from ten to nine.
        waitFor("the reload") { desktopCount(activity) == 9 }
        assertTrue(items(activity).none { it.name() == "Racer" })
    }

    @Test
    fun packageAddedReportsTheOfferAndReloads() {
        val activity = desktop()
        // Position 3 is Shop in the list order; its drawable is kept to detect the rebuild.
        val shopIcon = iconAt(activity, 3)
        StandIns.installApp("com.example.shop", "Shop")
        // The package is installed before the broadcast, so the handler finds it.
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.shop")))
        waitFor("the install report") { stand.records().any { it.first == "installEvent" } }
        val body = stand.records().first { it.first == "installEvent" }.second
        // o-1 is the offer id of Shop in the sample data.
        assertEquals("o-1", body.getString("offer_id"))
        assertEquals("com.example.shop", body.getString("package_name"))
        waitFor("the reload") { iconAt(activity, 3).let { it != null && it !== shopIcon } }
    }

    @Test
    fun packageRemovedReloadsTheDesktop() {
        val activity = desktop()
        // The package is removed before the broadcast, so the reload no longer finds Mail.
        shadowOf(activity.packageManager).removePackage("com.example.mail")
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")))
        waitFor("the reload") { desktopCount(activity) == 9 }
    }

    @Test
    fun idleEventsGoToTheServer() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // A pause before the idle report sends nothing.
        controller.pause().resume()
        // Sends event "12" directly.
        activity.sendIdleLog("12")
        // Setting the flag by hand puts the activity in the reported state that the next pause
        // acts on.
        activity.isIdleReported = true
        controller.pause()
        waitFor("the idle events") { stand.records().count { it.first == "behaviorRecord" } == 2 }
        val events = stand.records().filter { it.first == "behaviorRecord" }.map { it.second.getString("event_type") }
        // "12" from the direct call, then "13" from the pause that follows the report.
        assertEquals(listOf("12", "13"), events)
        // That pause also clears the flag.
        assertFalse(activity.isIdleReported)
    }
}
