/*
 * Suspending Room queries over the promotion table: an exact lookup by offer and package,
 * first-match lookups by either key alone, an insert that overwrites rows with the same key pair,
 * and a wipe of all rows.
 */
package com.og.launcher.internal.promotion

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PromotionDao {
    /**
     * offerId and packageName together form the primary key, so this yields at most one row; null
     * when none matches.
     */
    @Query("SELECT * from promotion WHERE offerId=:offerId and packageName=:packageName ")
    suspend fun getPromotion(packageName: String, offerId: String): Promotion?

    @Query("SELECT * from promotion WHERE offerId=:offerId  LIMIT 1")
    suspend fun getPromotionByOfferId(offerId: String): Promotion?

    @Query("SELECT * from promotion WHERE packageName=:packageName  LIMIT 1")
    suspend fun getPromotionByPackageName(packageName: String): Promotion?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPromotion(user: Promotion)

    /**
     * Clears every promotion row, whatever its offer or package.
     */
    @Query("DELETE FROM promotion")
    suspend fun deleteAll()
}
