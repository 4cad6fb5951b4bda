/*
 * Keeps one process-wide Room database and offers suspend helpers over it. init builds the
 * instance lazily and must run first, because every other helper except deletePromotion
 * dereferences it with !! and throws if it is null. The helpers keep key-value flags in the single
 * table (the stored gaid and a first-boot marker), promotion rows per package and offer with an
 * availability flag, and per-package markers in the external data table. preparePromotion ties
 * stored promotions to one gaid by wiping them whenever the gaid differs from the stored one.
 */
package com.og.launcher.internal.promotion

import android.content.Context
import androidx.room.Room

class Database {
    companion object {
        /**
         * Shared by all helpers below; null until init runs.
         */
        private var database: LauncherDataBase? = null

        /**
         * Initialize Database
         *
         * @param ctx Context
         */
        fun init(ctx: Context): LauncherDataBase {
            // Builds only on the first call, so later calls return the same instance whatever ctx
            // is passed; applicationContext keeps the database from holding an Activity.
            if (database == null) database =
                Room.databaseBuilder(ctx.applicationContext, LauncherDataBase::class.java, "launcher_db")
                    .build()
            return database!!
        }

        /**
         * Check gaid change
         *
         * @return true if gaid has changed or is new
         */
        private suspend fun gaidChange(gaid: String): Boolean {
            val valueGaid = database!!.single().getSingle("gaid")
            if (valueGaid != null) {
                if (valueGaid.value == gaid) {
                    return false
                }
            }
            // Reached when no gaid is stored or it differs, e.g. stored "abc" and called with
            // "xyz": "xyz" is written and true returned, and a second call with "xyz" then returns
            // false.
            database!!.single().insertSingle(Single("gaid", gaid))
            return true
        }

        // Prepare promotion, check if need remove all promotions
        suspend fun preparePromotion(gaid: String?) {
            val removePromo: Boolean = if (gaid != null) {
                gaidChange(gaid)
            } else {
                // A missing gaid is stored as the literal "null", so repeated null calls compare
                // equal while a switch between a real id and none counts as a change.
                gaidChange("null")
            }
            if (removePromo) {
                database!!.promotion().deleteAll()
            }
        }

        // Get offerId by packageName
        suspend fun getOfferIdByPackageName(packageName: String): String? {
            val promo = database!!.promotion().getPromotionByPackageName(packageName)
            if (promo != null) {
                // An unavailable row yields null, the same as a missing one.
                if (promo.available) return promo.offerId
            }
            return null
        }

        /*
        * Rules to authorise a promotion not yet in database
        * promotion is allowed when:
        *   -> app is not installed
        *   -> app is installed but promotion is not completed
        * promotion is not allowed when:
        *   -> app is installed and promotion is completed
        * */
        suspend fun checkAllowPromotion(
            packageName: String,
            offerId: String,
            completed: Boolean,
            installed: Boolean
        ): Boolean {
            // Check if promotion is already in database
            val checkPromo = database!!.promotion().getPromotion(packageName, offerId)
            if (checkPromo != null) {
                if (!checkPromo.available) return false
                // A completion on an allowed row is recorded with false as the third argument, so
                // later calls stop at the availability check above.
                if (completed) {
                    database!!.promotion().insertPromotion(Promotion(offerId, packageName, false))
                    return false
                }
                return true
            } else {
                // No stored row: only installed and completed is refused; every other case records
                // an allowed row and returns true.
                if (installed && completed) {
                    // Installed and completed: mark promotion as not allowed
                    database!!.promotion().insertPromotion(Promotion(offerId, packageName, false))
                    return false
                } else if (installed && !completed) {
                    val promotion = database!!.promotion().getPromotion(packageName, offerId)
                    if (promotion != null) {
                        if (promotion.available) {
                            return false
                        }
                    }
                    // Once stored, the same package and offer take the existing-row branch on the
                    // next call.
                    database!!.promotion().insertPromotion(Promotion(offerId, packageName, true))
                    return true
                } else {
                    val promotion = database!!.promotion().getPromotion(packageName, offerId)
                    if (promotion != null) {
                        if (promotion.available) {
                            return false
                        }
                    }
                    database!!.promotion().insertPromotion(Promotion(offerId, packageName, true))
                    return true
                }
            }
        }

        suspend fun setNotAllowPromotion(packageName: String, offerId: String) {
            // Records the pair with false as the third argument, which makes checkAllowPromotion
            // and getNotAllowPromotion treat it as refused.
            database!!.promotion().insertPromotion(Promotion(offerId, packageName, false))
        }

        suspend fun getNotAllowPromotion(packageName: String, offerId: String): Boolean {
            // True only when a row exists and is unavailable; a missing row gives false.
            val promo = database!!.promotion().getPromotion(packageName, offerId)
            if (promo != null) {
                if (!promo.available) return true
            }
            return false
        }

        suspend fun firstTimeBoot(): Boolean {
            val checkRow = database!!.single().getSingle("first_time_boot")
            // True on the first call only, since the marker row is written here.
            if (checkRow == null) {
                database!!.single().insertSingle(Single("first_time_boot", "1"))
                return true
            }
            return false
        }

        suspend fun needUpdate(packageName: String): Boolean {
            val info = database!!.externalDataInfo().getExternalStatus(packageName)
            if (info == null) {
                // True once per package: the inserted marker makes later calls return false.
                database!!.externalDataInfo().insertExternalStatus(ExternalDataStatus(packageName))
                return true
            }
            return false
        }

        // Clear all promotions
        suspend fun deletePromotion(){
            // Safe calls make this do nothing when init has not run, unlike the other helpers.
            database?.promotion()?.deleteAll()
        }
    }
}
