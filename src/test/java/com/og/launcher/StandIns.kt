package com.og.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.og.launcher.internal.promotion.Database
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Starts stubs/stand_ins.py (device service, proxy, game-center server) with the sample data for a
 * test, points the app's server origin at it, and plays the host's part: apps on the simulated
 * device (the sample ones are installed at the start).
 */
class StandIns : ExternalResource() {
    private lateinit var process: Process
    lateinit var origin: String

    override fun before() {
        process = ProcessBuilder("python3", "../stubs/stand_ins.py", "../stubs/sample.json",
            "--restore-dir", "target/restored").redirectErrorStream(true).start()
        origin = process.inputStream.bufferedReader().readLine().removePrefix("ready ")
        System.setProperty("og.server.origin", origin)
        // The app's Room database is a singleton that outlives one test's application here:
        // every test starts with no stored promotions.
        runBlocking { Database.deletePromotion() }
        installSampleApps()
    }

    /** What the stand-ins received: events, installs, stops, restores. */
    fun records(): List<Pair<String, org.json.JSONObject>> {
        val arr = JSONArray(URL("$origin/records").readText())
        return (0 until arr.length()).map { arr.getJSONObject(it).let { r -> r.getString("path") to r.getJSONObject("body") } }
    }

    /** Changes the device service's "ip" or "proxy" while it runs. */
    fun device(json: String) {
        val c = URL("http://127.0.0.1:1333/state").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(json.toByteArray()) }
        c.inputStream.close()
    }

    override fun after() {
        process.destroy()
        process.waitFor()
        System.clearProperty("og.server.origin")
    }

    companion object {
        /** Installs an app with a launcher activity on the simulated device. */
        fun installApp(packageName: String, label: CharSequence, versionCode: Int = 1, system: Boolean = false) {
            val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            val info = PackageInfo().apply {
                this.packageName = packageName
                this.versionCode = versionCode
                applicationInfo = ApplicationInfo().apply {
                    this.packageName = packageName
                    nonLocalizedLabel = label
                    if (system) flags = ApplicationInfo.FLAG_SYSTEM
                }
            }
            pm.installPackage(info)
            val component = ComponentName(packageName, "$packageName.Main")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }

        /** The sample device: a core app, two folder apps, an outdated game and a plain app. */
        fun installSampleApps() {
            installApp("com.og.gamecenter", "Game center")
            installApp("com.example.notes", "Notes")
            installApp("com.example.calc", "Calc")
            installApp("com.example.chess", "Chess")
            installApp("com.example.mail", "Mail")
        }

        /** Runs the main looper until the condition holds (work of the IO dispatcher included). */
        fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                Thread.sleep(50)
            }
            fail("timed out waiting for $what")
        }

        /** Taps (or long-presses) the desktop icon with this label, as a person would. */
        fun tap(activity: MainActivity, label: String, long: Boolean = false) {
            val rv = activity.findViewById<RecyclerView>(R.id.rv)
            val view = (0 until rv.childCount).map { rv.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.description).text == label }
            if (long) view.performLongClick() else view.performClick()
            // the press animation runs before the item's action
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        /** MainActivity as Android starts it, once its desktop has loaded. */
        fun desktop(): MainActivity {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor("the desktop") { desktopCount(activity) > 0 }
            return activity
        }

        fun desktopCount(activity: MainActivity): Int =
            activity.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount
    }
}
