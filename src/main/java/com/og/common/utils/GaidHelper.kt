/*
 * Reads the device's advertising ID, returning null when Google Play services is missing or the
 * lookup throws.
 */
package com.og.common.utils

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class GaidHelper {
    companion object {
        private const val tag = "gaid-helper"

        fun getGaid(ctx: Context): String? {
            var info: String? = null
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS) {
                try {
                    // getAdvertisingIdInfo blocks and throws when run on the main thread, so
                    // getGaid belongs on a background thread; such errors end as null.
                    val gaid = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
                    info = gaid.id
                } catch (e: Exception) {
                    Log.e(tag, "getGaid error:$e")
                    e.printStackTrace()
                }
            } else {
                Log.e(tag, "getGaid error: google play service not available")
            }

            return info
        }
    }
}
