/*
 * Checks that launching an app from the desktop restores its external data on the first launch
 * only, and that external data downloads succeed directly or through the proxy, over HTTP and S3.
 * Most tests install an app after the desktop has loaded, broadcast PACKAGE_ADDED so the desktop
 * shows it, tap it, and then poll the helper's records and the started intents. startedPackage
 * drops intents aimed at the launcher's own package, so only the target app's start counts. Device
 * changes through stand.device always precede the action they affect. The last test reads proxy
 * events with SseReader directly.
 */
package com.og.launcher

import android.content.Intent
import android.net.Uri
import com.og.common.api.HttpHelper
import com.og.common.download.ProgressListener
import com.og.common.download.http.SseReader
import com.og.launcher.StandIns.Companion.installApp
import com.og.launcher.StandIns.Companion.tap
import com.og.launcher.StandIns.Companion.waitFor
import com.og.launcher.internal.extdata.ExternalDataHelper
import com.og.launcher.ui.desktop.preLaunch.PrepareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Job 3: launching an app, with its external data on the first launch. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val stand = StandIns()
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Returns only once the desktop's first load has produced items.
        activity = StandIns.desktop()
    }

    /** An app installed after the first boot, then shown on the desktop. */
    private fun newApp(packageName: String, label: String) {
        // The count is taken before installing, so the wait can require exactly one extra item.
        val count = StandIns.desktopCount(activity)
        installApp(packageName, label)
        // The desktop is expected to add the app on this broadcast; installing through the shadow
        // package manager alone is not what the wait relies on.
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$packageName")))
        waitFor("$label on the desktop") { StandIns.desktopCount(activity) == count + 1 }
    }

    /**
     * Each call consumes intents from the application's queue, so an intent seen here is never
     * returned again by a later call.
     */
    private fun startedPackage(): String? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent = app.nextStartedActivity
        // Skips intents whose component belongs to the launcher itself.
        while (intent != null && intent.component?.packageName == activity.packageName) intent = app.nextStartedActivity
        // Prefers an explicit package and falls back to the component's package; null once the
        // queue is empty.
        return intent?.`package` ?: intent?.component?.packageName
    }

    @Test
    fun firstLaunchRestoresExternalDataThenLaterLaunchesStartAtOnce() {
        newApp("com.example.puzzle", "Puzzle")
        tap(activity, "Puzzle")
        waitFor("the restore") { stand.records().any { it.first == "restore_local_external_data" } }
        var started: String? = null
        // started is captured inside the condition because startedPackage consumes the intent it
        // returns.
        waitFor("the app") { startedPackage()?.also { started = it } != null }
        assertEquals("com.example.puzzle", started)
        // Relative to the working directory; it matches the --restore-dir that StandIns passes to
        // the helper.
        val restored = File("target/restored/com.example.puzzle/external.data_tmp")
        assertTrue(restored.readText().startsWith("chess.data sample content"))
        // The behaviorRecord event_type is compared as the string "7".
        assertTrue(stand.records().any { it.first == "behaviorRecord" && it.second.getString("event_type") == "7" })

        tap(activity, "Puzzle")
        waitFor("the second start") { startedPackage() == "com.example.puzzle" }
        // Still one restore after the second start, so later launches skip it.
        assertEquals(1, stand.records().count { it.first == "restore_local_external_data" })
    }

    @Test
    fun dataSentWithoutALengthIsRestoredToo() {
        // The helper then sends the data without a length.
        stand.device("""{"no_length": true}""")
        newApp("com.example.maze", "Maze")
        tap(activity, "Maze")
        waitFor("the restore") { stand.records().any { it.first == "restore_local_external_data" } }
        waitFor("the app") { startedPackage() == "com.example.maze" }
    }

    @Test
    fun failedDownloadStartsTheAppAnyway() {
        installApp("com.example.broken", "Broken")
        // Calls PrepareDialog directly, without the desktop or a PACKAGE_ADDED broadcast.
        PrepareDialog.launchActivity(activity, activity, "com.example.broken")
        waitFor("the app") { startedPackage() == "com.example.broken" }
        // No restore took place, yet the app was still started.
        assertTrue(stand.records().none { it.first == "restore_local_external_data" })
    }

    /** Downloads the package's external data the way PrepareDialog does; true on success. */
    private fun download(packageName: String): Boolean {
        // The path is asserted non-null; the helper's own method decides it.
        val path = ExternalDataHelper.clearAndGetLocalStoragePath(activity)!!
        val done = CompletableFuture<Boolean>()
        ExternalDataHelper.tryDownloadExternalData(path, ExternalDataHelper.getExternalDataInfo(packageName)!!,
            object : ProgressListener {
                override fun onProgressChanged(current: Long, total: Long) {}
                override fun onFailed(err: Throwable) { done.complete(false) }
                override fun onComplete() { done.complete(true) }
            }, 5000)
        // && short-circuits, so the file is read only after a successful completion; 20 s bounds
        // the wait.
        return done.get(20, TimeUnit.SECONDS) &&
            File(path).readText().startsWith("chess.data sample content")
    }

    @Test
    fun externalDataComesDirectlyOrThroughTheProxyOverHttpAndS3() {
        // With no proxy set in the device state, the proxy server is empty.
        assertEquals("", HttpHelper.getProxyServer())
        assertTrue(download("com.example.puzzle"))
        assertTrue(download("com.example.cards"))
        // After this change the app is expected to route through the local proxy address.
        stand.device("""{"proxy": true}""")
        assertEquals("http://127.0.0.1:1333", HttpHelper.getProxyServer())
        assertTrue(download("com.example.puzzle"))
        assertTrue(download("com.example.cards"))
        // the proxy refuses a file it can't fetch
        assertTrue(!download("com.example.broken"))
        // a proxy that stops sending mid-file fails the download instead of holding it
        stand.device("""{"stall": true}""")
        // A stalled transfer must end in onFailed within the wait instead of blocking.
        assertTrue(!download("com.example.puzzle"))
    }

    @Test
    fun proxyEventsMayEndTheirLinesWithCrLf() {
        // CRLF line endings, with an empty CRLF line closing each event.
        val reader = SseReader("event:progress\r\ndata:{\"current\": 1}\r\n\r\nevent:end\r\ndata:{}\r\n\r\n".byteInputStream())
        val first = reader.readNextEvent()
        // Comparing pairs checks the event name and its data in one assertion.
        assertEquals("progress" to "{\"current\": 1}", first.event to first.data)
        assertEquals("end", reader.readNextEvent().event)
    }
}
