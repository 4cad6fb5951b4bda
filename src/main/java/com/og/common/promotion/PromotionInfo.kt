/*
 * Turns a JSON array of offer records into PromotionInfo objects, each carrying the offer's fields
 * and an optional icon drawable. parsePromotionList walks the array and reads a few fields with
 * fallbacks. Every other field is required, so an element missing one is logged and dropped. The
 * result can therefore be shorter than the input, but it keeps the input order. Each constructor
 * call loads the icon during init: it decodes the Base64 text first and falls back to
 * HttpHelper.getBitmap with the URL.
 */
package com.og.common.promotion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log

import com.og.common.api.HttpHelper
import com.og.common.utils.BmHelper

import org.json.JSONArray
import org.json.JSONException

/**
 * ctx, iconB64 and iconUrl are plain constructor parameters rather than properties, used only to
 * build icon and not kept afterwards.
 */
class PromotionInfo(ctx : Context,
    val offerId: String,
                    iconB64: String?,
                    iconUrl: String?,
                    val packageName: String,
                    val name: String,
                    val trackingLink: String?,
                    val description: String,
                    val alreadyInstallDescription: String,
                    val alreadyFinish: Boolean,
                    val points: Int,
                    val buttonStrNotInstalled: String,
                    val buttonStrAlreadyInstalled: String,
                    val errStr: String?,
                    val offerName: String?,
                    val download_type: String?,
                    val apkFile: String?,
                    val point_desc2: String?,
                    val apk_sha1: String?,
                    val button_status: Int,
                    var is_reward: Int?,
                    var cloud_show_mission: Int?,
                    var ad_request_id: String?,
                    var channel_project_id: Int?,
                    var channel_id: Int?
)
{

    /**
     * Stays null when neither source produces a bitmap, so callers must handle a missing icon.
     */
    var icon: Drawable? = null
    init {
        var bitmap : Bitmap? = null
        if (iconB64 != null){
            bitmap = BmHelper.bitmapFromBase64(iconB64)
        }
        // The URL is tried only when no Base64 text was given or decoding it returned null.
        if (bitmap == null && iconUrl != null){
            bitmap = HttpHelper.getBitmap(iconUrl)
        }
        if (bitmap!= null) {
            icon = BitmapDrawable(ctx.getResources(), bitmap)
        }
    }
    companion object {
        private const val tag = "promotion-info"

        fun parsePromotionList(ctx : Context, jArr: JSONArray): List<PromotionInfo> {
            // A slot per input index keeps the original order; slots whose element fails to parse
            // stay null and are filtered out at the end.
            val promotionArr = arrayOfNulls<PromotionInfo>(jArr.length())
            for (i in 0 until jArr.length()) {
                try {
                    val jObj = jArr.getJSONObject(i)
                    var b64Icon: String? = null
                    // getString throws when the key is absent, and the catch leaves the value null
                    // so the constructor can try the other icon source.
                    try {
                        b64Icon = jObj.getString("icon_b64")
                    } catch (e: Exception) {
                        // ignore
                    }
                    var iconUrl: String? = null
                    try {
                        iconUrl = jObj.getString("icon_url")
                    } catch (e: Exception) {
                        // ignore
                    }
                    var alreadyInstallDescription = ""
                    try {
                        // A missing install_str becomes an empty string, never null, matching the
                        // non-null property.
                        alreadyInstallDescription = jObj.getString("install_str")
                    } catch (e: Exception) {
                        alreadyInstallDescription = ""
                    }
                    var trackingLink: String? = null
                    try {
                        trackingLink = jObj.getString("tracking_link")
                        // Blank text and the literal words "null" or "Null" throw on purpose, so
                        // the catch turns them into null; for example "  " or "null" both end up
                        // as no tracking link.
                        if (trackingLink == null || trackingLink.isBlank()) {
                            throw Exception()
                        }
                        if ("null" == trackingLink || "Null" == trackingLink) {
                            throw Exception()
                        }
                    } catch (e: Exception) {
                        // missing, blank or "null" links are treated as absent
                        trackingLink = null
                    }

                    var errStr: String? = null
                    try {
                        errStr = jObj.getString("err_str")
                        // Unlike the tracking link, the literal word "null" is kept here; only
                        // missing or blank text becomes null.
                        if (errStr == null || errStr.isBlank()) {
                            throw Exception()
                        }
                    } catch (e: Exception) {
                        errStr = null
                    }

                    // Required: a missing key or a non-numeric value throws JSONException, which
                    // skips this whole element.
                    val buttonStatus = jObj.getInt("button_status")
                    // button status 4 means the offer is already completed
                    val finished = buttonStatus == 4
                    // All remaining arguments use getString or getInt, so any absent key throws
                    // and the element is dropped. This means the nullable properties such as
                    // offerName never receive null from this parser.
                    promotionArr[i] = PromotionInfo(
                        ctx,
                        jObj.getString("offer_id"),
                        b64Icon,
                        iconUrl,
                        jObj.getString("package_name"),
                        jObj.getString("app_name"),
                        trackingLink,
                        jObj.getString("point_desc"),
                        alreadyInstallDescription,
                        finished,
                        jObj.getInt("points"),
                        jObj.getString("button_str"),
                        jObj.getString("button_str2"),
                        errStr,
                        jObj.getString("offer_name"),
                        jObj.getString("download_type"),
                        jObj.getString("apk_file"),
                        jObj.getString("point_desc2"),
                        jObj.getString("apk_sha1"),
                        buttonStatus,
                        jObj.getInt("is_reward"),
                        jObj.getInt("cloud_show_mission"),
                        jObj.getString("ad_request_id"),
                        jObj.getInt("channel_project_id"),
                        jObj.getInt("channel_id")

                    )

                } catch (e: JSONException) {
                    // Only JSONException is caught here; anything else thrown inside the loop,
                    // including from the constructor, leaves parsePromotionList entirely.
                    Log.e(tag, "parse promotion list error : $e")
                    e.printStackTrace()
                }
            }

            // Compacts the slots, so for three elements where the middle one fails, the result
            // holds the first and third in that order.
            val l = ArrayList<PromotionInfo>()
            for (pi in promotionArr) {
                if (pi != null) {
                    l.add(pi)
                }
            }

            return l
        }
    }

    override fun toString(): String {
        // Prints the icon through the Drawable's own toString, not its image data.
        return "PromotionInfo(offerId='$offerId', packageName='$packageName', name='$name', trackingLink=$trackingLink, description='$description', alreadyInstallDescription='$alreadyInstallDescription', alreadyFinish=$alreadyFinish, points=$points, buttonStrNotInstalled='$buttonStrNotInstalled', buttonStrAlreadyInstalled='$buttonStrAlreadyInstalled', errStr=$errStr, offerName=$offerName, download_type=$download_type, apkFile=$apkFile, point_desc2=$point_desc2, apk_sha1=$apk_sha1, button_status=$button_status, is_reward=$is_reward, cloud_show_mission=$cloud_show_mission, ad_request_id=$ad_request_id, channel_project_id=$channel_project_id, channel_id=$channel_id, icon=$icon)"
    }
}
