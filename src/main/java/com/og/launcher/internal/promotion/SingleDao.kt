/*
 * Suspending Room access to the single table: read a value by id, write one that overwrites an
 * existing id, or delete one.
 */
package com.og.launcher.internal.promotion

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SingleDao {
    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * from single WHERE id=:id LIMIT 1")
    suspend fun getSingle(id: String): Single?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSingle(s: Single)

    /**
     * Deleting an id that is absent affects no rows.
     */
    @Query("DELETE FROM single WHERE id=:id")
    suspend fun deleteSingle(id: String)
}
