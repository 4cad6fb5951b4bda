package com.og.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the stand-ins with their sample data, a few sample apps on the simulated device, and
 * the launcher as Android starts it. Prints the desktop and writes a PNG of the screen.
 * Run: mvn verify -Dtest=DesktopStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DesktopStart {
    @get:Rule
    val stand = StandIns()

    @Test
    fun start() {
        val activity = StandIns.desktop()
        val items = runBlocking { activity.manager.getItemList(true) }!!
        items.forEachIndexed { i, item -> println("desktop item $i: ${item.javaClass.simpleName} \"${item.name()}\"") }

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/desktop.png").absoluteFile
        png.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        println("screen: $png")
    }
}
