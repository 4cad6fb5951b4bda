/*
 * Room entity holding one promotion row per offer and package pair, with a flag saying whether it
 * is available.
 */
package com.og.launcher.internal.promotion

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "promotion", primaryKeys = ["offerId", "packageName"])
data class Promotion(
    @ColumnInfo val offerId: String,
    @ColumnInfo val packageName: String,
    @ColumnInfo val available: Boolean
)
