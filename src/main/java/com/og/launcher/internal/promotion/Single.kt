/*
 * Room entity for a key-value table in which each string id maps to exactly one string value.
 */
package com.og.launcher.internal.promotion

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "single")
data class Single(
    @PrimaryKey @ColumnInfo val id: String,
    @ColumnInfo val value: String
)
