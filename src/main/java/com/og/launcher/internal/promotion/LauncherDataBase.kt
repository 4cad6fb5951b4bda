/*
 * Room database with three entity tables at schema version 1 and one DAO accessor per table;
 * Database.init builds its single instance.
 */
package com.og.launcher.internal.promotion

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [(Promotion::class), (Single::class), (ExternalDataStatus::class)],
    version = 1, exportSchema = false
)
abstract class LauncherDataBase : RoomDatabase() {
    abstract fun promotion(): PromotionDao
    abstract fun single(): SingleDao
    abstract fun externalDataInfo(): ExternalDataStatusDao
}
