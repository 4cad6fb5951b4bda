/*
 * Room entity with one row per package name, written by Database.needUpdate.
 */
package com.og.launcher.internal.promotion

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ExternalDataStatus(
    @PrimaryKey val packageName: String
)
