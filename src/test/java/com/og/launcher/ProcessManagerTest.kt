/*
 * Tests the process manager in two ways: through ProcessManagerActivity opened from the desktop,
 * and through ProcessManager called directly. rows reads the description text of the RecyclerView
 * children currently attached, and stops lists the package of every "force_stop_app" record the
 * helper received. The first test lists the running apps, starts one by clicking its row, stops
 * that one with its close button, and then stops the rest with close-all. The second test sets a
 * process list through stand.device and checks which packages survive the filter with the flag
 * true and with it false.
 */
package com.og.launcher

import android.os.Looper
import android.text.SpannableString
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.og.launcher.StandIns.Companion.installApp
import com.og.launcher.StandIns.Companion.tap
import com.og.launcher.StandIns.Companion.waitFor
import com.og.launcher.internal.process.ProcessManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 11: the process manager. */
@RunWith(RobolectricTestRunner::class)
class ProcessManagerTest {
    @get:Rule
    val stand = StandIns()

    /**
     * Reads only attached children, so the count is the number of laid-out rows.
     */
    private fun rows(activity: ProcessManagerActivity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.rv2)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.description).text.toString() }
    }

    private fun stops() = stand.records().filter { it.first == "force_stop_app" }.map { it.second.getString("package_name") }

    @Test
    fun listsRunningAppsStartsThemAndStopsThem() {
        val desktop = StandIns.desktop()
        tap(desktop, "Process manager")
        // The desktop tap's intent is taken from the application queue and used to build the
        // activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(ProcessManagerActivity::class.java, intent).setup().get()
        waitFor("the list") { rows(activity).size == 2 }
        assertEquals(setOf("Chess", "Notes"), rows(activity).toSet())

        val rv = activity.findViewById<RecyclerView>(R.id.rv2)
        rv.getChildAt(0).performClick()
        // Lets the row's click handling run, as tap does for icons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Row order is not fixed, so the expected package is chosen from the first row's label.
        val first = if (rows(activity)[0] == "Chess") "com.example.chess" else "com.example.notes"
        assertEquals(first, shadowOf(activity).nextStartedActivity.`package`)

        rv.getChildAt(0).findViewById<Button>(R.id.close_button).performClick()
        // After a stop the list is reloaded, leaving one row.
        waitFor("the refreshed list") { rows(activity).size == 1 }
        // Exactly one stop so far, for the app whose row was closed.
        assertEquals(listOf(first), stops())

        activity.findViewById<Button>(R.id.close_all_button).performClick()
        waitFor("the empty list") { rows(activity).isEmpty() }
        // Compared as a set, since the first app appears twice in the stops.
        assertEquals(setOf("com.example.chess", "com.example.notes"), stops().toSet())
    }

    @Test
    fun onlyInstalledThirdPartyAppsOtherThanCoreOnesAreListed() {
        // Running: chess, notes, the core game center and system_server (not an app); a system app
        // and an app with a styled label join them.
        installApp("com.example.settings", "Settings", system = true)
        // A styled label checks that a non-String CharSequence still lists.
        installApp("com.example.styled", SpannableString("Styled"))
        stand.device("""{"processes": [{"Pid": 1, "Name": "com.example.chess"}, {"Pid": 2, "Name": "com.og.gamecenter"},
            {"Pid": 3, "Name": "system_server"}, {"Pid": 4, "Name": "com.example.settings"}, {"Pid": 5, "Name": "com.og.launcher"},
            {"Pid": 6, "Name": "com.example.styled"}]}""")
        val pm = RuntimeEnvironment.getApplication().packageManager
        // The launcher's own package is passed in, and it is left out of both lists.
        val manager = ProcessManager(pm, "com.og.launcher")
        // With true, the system app is dropped too; the game center, system_server and the
        // launcher are excluded either way.
        assertEquals(setOf("com.example.chess", "com.example.styled"), manager.getAppProcessList(true)!!.map { it.packageName }.toSet())
        assertEquals(setOf("com.example.chess", "com.example.settings", "com.example.styled"),
            manager.getAppProcessList(false)!!.map { it.packageName }.toSet())
    }
}
