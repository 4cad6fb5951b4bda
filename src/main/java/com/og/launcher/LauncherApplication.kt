/*
 * Sets up process-wide state at app start: it publishes the Application as a static context, then
 * initializes the database and both downloaders, and requests the device OAID, in that order.
 */
package com.og.launcher

import android.app.Application
import android.content.Context
import com.og.common.sp.UserManager
import com.og.launcher.internal.download.Downloader
import com.og.launcher.internal.promotion.Database
import com.og.launcher.ui.desktop.download.AppDownloader

class LauncherApplication : Application() {

  companion object {
      lateinit var instance: Context
          private set
  }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Database.init(this)
        Downloader.init()
        AppDownloader.init()

        UserManager.getDeviceOaid(this)
    }

}
