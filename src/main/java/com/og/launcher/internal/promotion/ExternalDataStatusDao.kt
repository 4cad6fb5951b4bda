/*
 * Room data access for ExternalDataStatus rows: insert one, look one up by package name, or delete
 * one or all.
 */
package com.og.launcher.internal.promotion

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ExternalDataStatusDao {
    /**
     * Default conflict strategy aborts, so inserting an existing packageName fails; needUpdate
     * inserts only after a null lookup.
     */
    @Insert
    suspend fun insertExternalStatus(status: ExternalDataStatus)

    @Query("SELECT * from externalDataStatus where packageName = :packageName")
    suspend fun getExternalStatus(packageName: String): ExternalDataStatus?

    @Query("DELETE FROM externalDataStatus WHERE packageName = :packageName")
    suspend fun delete(packageName: String)

    @Query("DELETE FROM externalDataStatus")
    suspend fun deleteAll()
}
