/*
 * Callbacks to refresh one package's status, or to flag a package with an offer id.
 */
package com.og.launcher

interface Updater {

    fun appStatusUpdate(packageName: String?)

    fun setNotAllowAndUpdate(packageName: String, offerId: String)

}
