/*
 * Starts MainActivity with no helper process running and checks the start-up work: the application
 * class, a stored device id, and a desktop list whose first entry is the process-manager item that
 * opens ProcessManagerActivity when clicked.
 */
package com.og.launcher

import android.content.Context
import com.og.launcher.ui.desktop.special.ProcessManagerItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startStoresDeviceIdAndOpensProcessManagerFromTheDesktop() {
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(RuntimeEnvironment.getApplication() is LauncherApplication)
        val prefs = activity.getSharedPreferences("local_data", Context.MODE_PRIVATE)
        // Only a non-empty value under device_oaid in "local_data" passes.
        assertFalse(prefs.getString("device_oaid", "").isNullOrEmpty())

        // No server runs here: every remote part of the list is empty, the special item stays.
        val items = runBlocking { activity.manager.getItemList(true) }!!
        // The special item must come first.
        assertTrue(items[0] is ProcessManagerItem)
        assertEquals("Process manager", items[0].name())

        // click receives null here.
        items[0].click(null)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProcessManagerActivity::class.java.name, started.component!!.className)
        // Building the activity from the started intent checks that it can start from that intent.
        Robolectric.buildActivity(ProcessManagerActivity::class.java, started).setup()
    }
}
