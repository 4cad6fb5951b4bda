/*
 * Immutable app entry holding a package name, a label and an icon, read by ProcessAdapter for each
 * row.
 */
package com.og.launcher.ui.process

import android.graphics.drawable.Drawable

class Process {
    val packageName: String
    val name: String
    val icon: Drawable

    constructor(packageName: String, name: String, icon: Drawable) {
        this.packageName = packageName
        this.name = name
        this.icon = icon
    }
}
