/*
 * Drives the launcher desktop under Robolectric to check app updates and downloads from tap to
 * install. Each test taps a desktop icon, answers any dialog that appears, and then polls with
 * waitFor until the helper process started by the StandIns rule records an install or ad event, or
 * until the icon's ring or the started intents reach the expected state. stand.device changes the
 * helper's behaviour and is always called before the tap it should affect. The last test drives
 * DownloadTask directly, without the desktop, and checks how it combines two progress recorders.
 */
package com.og.launcher

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.og.common.download.DownloadTask
import com.og.common.download.ProgressListener
import com.og.common.download.ProgressRecorder
import com.og.common.provider.DBHelper
import com.og.common.sp.SPUtils
import com.og.launcher.StandIns.Companion.tap
import com.og.launcher.StandIns.Companion.waitFor
import com.og.launcher.ui.desktop.special.PromotionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Jobs 4 and 8: updating an installed app and downloading a not-installed one. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @get:Rule
    val stand = StandIns()
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // desktop() returns only once the desktop adapter holds at least one item, so the icons
        // the tests tap are already bound.
        activity = StandIns.desktop()
    }

    /** The ring of the desktop icon at this position (Chess 6, Racer 8). */
    private fun ring(position: Int): View = activity.findViewById<RecyclerView>(R.id.rv)
        .findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.round_progress)

    /**
     * Gives the body of the first "install_app" record for this package, or null until one has
     * arrived. records() fetches the whole list over HTTP on every call, so each poll inside
     * waitFor makes one request.
     */
    private fun installed(packageName: String) = stand.records()
        .firstOrNull { it.first == "install_app" && it.second.getString("package_name") == packageName }?.second

    @Test
    fun updateDownloadsWithTheRingAndInstallsThroughTheDevice() {
        // The tap is expected to raise an AlertDialog; its positive button accepts the update.
        tap(activity, "Chess")
        waitFor("the update prompt") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The install record comes from the helper after the download ends, so it is polled rather
        // than read once.
        waitFor("the install") { installed("com.example.chess") != null }
        val install = installed("com.example.chess")!!
        assertTrue(install.getBoolean("installed"))
        // The reported path must end in the package name plus ".apk".
        assertTrue(install.getString("path").endsWith("com.example.chess.apk"))
        // Position 6 is taken as Chess's icon, following ring's doc comment.
        waitFor("the ring") { ring(6).visibility == View.VISIBLE }
    }

    @Test
    fun cancellingTheUpdateTurnsThePromptOffAndLaunches() {
        tap(activity, "Chess")
        waitFor("the update prompt") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the posted click handling so the preference write has happened before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The default is true, so a missing key fails this check; only a stored false passes.
        assertFalse(SPUtils.getInstance("updateSwitch").getBoolean("com.example.chess", true))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes each intent it returns, so polling consumes earlier intents
        // until one for the package shows up.
        waitFor("the app") { app.nextStartedActivity?.`package` == "com.example.chess" }
    }

    @Test
    fun downloadItemInstallsThroughTheDevice() {
        tap(activity, "Racer")
        waitFor("the install") { installed("com.example.racer") != null }
        assertTrue(installed("com.example.racer")!!.getBoolean("installed"))
    }

    @Test
    fun refusedInstallOpensTheSystemInstaller() {
        // The device state is set before the tap, so the download that follows already sees the
        // refused install.
        stand.device("""{"install": false}""")
        tap(activity, "Racer")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        // Keeps the matching intent, because nextStartedActivity will not return it a second time.
        waitFor("the system installer") { app.nextStartedActivity?.also { intent = it }?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", intent!!.type)
        // The APK is handed over through the launcher's provider authority under download/, named
        // after its package.
        assertEquals("content://com.og.launcher.provider/download/com.example.racer.apk", intent!!.data.toString())
        // a package of another type is handed over as it was downloaded
        tap(activity, "Golf")
        waitFor("the system installer") { app.nextStartedActivity?.also { intent = it }?.action == Intent.ACTION_VIEW }
        // Here the file keeps its ".app_tmp" name rather than being renamed to ".apk".
        assertEquals("content://com.og.launcher.provider/download/com.example.golf.app_tmp", intent!!.data.toString())
    }

    @Test
    fun tapDuringADownloadOffersToCancelIt() {
        // Slowing the file transfer keeps the download running long enough for the second tap to
        // land while the ring shows.
        stand.device("""{"file_delay": 1}""")
        tap(activity, "Racer")
        waitFor("the ring") { ring(8).visibility == View.VISIBLE }
        tap(activity, "Racer")
        // The yes button of the shared dialog confirms the cancel.
        ShadowDialog.getLatestDialog().findViewById<View>(com.og.common.R.id.btn_comm_text_yes).performClick()
        // GONE means the icon was reset once the download was cancelled.
        waitFor("the reset icon") { ring(8).visibility == View.GONE }
        // nothing is installed once the download would have ended
        assertTrue(runCatching { waitFor("an install", 3000) { installed("com.example.racer") != null } }.isFailure)
    }

    @Test
    fun promotedApkReportsAdEventsAndStoresTheAdUser() {
        // For this item the tap is expected to open a PromotionDialog rather than start a download
        // directly.
        tap(activity, "Shop")
        waitFor("the offer") { ShadowDialog.getLatestDialog() is PromotionDialog }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.download_btn).performClick()
        waitFor("the install") { installed("com.example.shop") != null }
        // Waits until exactly two adRecord entries exist; both are then read in the order the
        // helper recorded them.
        waitFor("the ad events") { stand.records().count { it.first == "adRecord" } == 2 }
        val ads = stand.records().filter { it.first == "adRecord" }.map { it.second }
        // Event types must arrive as 6 and then 7.
        assertEquals(listOf(6, 7), ads.map { it.getInt("event_type") })
        assertTrue(ads.all { it.getString("ad_request_id") == "ad-o-1" })
        // The ad user row is written in the background, so the table is polled until it holds a
        // row.
        waitFor("the ad user") { DBHelper.getInstance(activity).queryAll().isNotEmpty() }
        // single() throws if more than one row exists, so a duplicate write fails the test here.
        val user = DBHelper.getInstance(activity).queryAll().single()
        assertEquals("com.example.shop", user.package_name)
        assertEquals(3, user.channel_id)
    }

    @Test
    fun proxyProgressIsTheMeanOfRemoteAndLocal() {
        // local and remote are filled by the download block below; the listener should see their
        // mean, not either one alone.
        val local = ProgressRecorder()
        val remote = ProgressRecorder()
        val progress = mutableListOf<Long>()
        // Either callback completes the future, so get() below either returns or times out after 5
        // s instead of hanging.
        val done = CompletableFuture<Boolean>()
        DownloadTask("t", Executors.newSingleThreadExecutor(), {
            remote.setTotal(100); remote.setCurrent(80)
            local.setTotal(100); local.setCurrent(40)
        }, local, remote, object : ProgressListener {
            // progress is filled on the executor thread and read only after done.get(), whose
            // completion orders those writes before the read.
            override fun onProgressChanged(current: Long, total: Long) { progress.add(current) }
            override fun onFailed(err: Throwable) { done.complete(false) }
            override fun onComplete() { done.complete(true) }
        })
        assertTrue(done.get(5, TimeUnit.SECONDS))
        // 60 = (80 + 40) / 2 once both recorders are set; 40 = (80 + 0) / 2 fits the step where
        // remote is at 80 and local is still at 0.
        assertEquals(listOf(40L, 60L), progress)
    }
}
