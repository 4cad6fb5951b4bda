/*
 * Holds one ad-and-download record that Gson fills from JSON under the listed keys and that
 * Android can pass between components as a Parcelable. writeToParcel writes the fields, and the
 * secondary constructor, reached through CREATOR.createFromParcel, reads them back in exactly the
 * same order. The two lists must stay aligned field for field, or every later value lands in the
 * wrong property.
 */
package com.og.common.provider

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AdUser() : Parcelable {
    /**
     * id has no SerializedName, so Gson matches it under the key "id"; it stays 0 when that key is
     * absent.
     */
    var id = 0
    @SerializedName(value = "ad_request_id")
    var ad_request_id: String? = null
    @SerializedName(value = "game_id")
    var game_id: String? = null
    @SerializedName(value = "page_id")
    var page_id: String? = null
    @SerializedName(value = "download_id")
    var download_id: Long? = null
    /**
     * The JSON key "download_file" maps to download_file_name.
     */
    @SerializedName(value = "download_file")
    var download_file_name: String? = null
    /**
     * The JSON key is "game_url", not "download_url", so this property is filled from the game
     * link.
     */
    @SerializedName(value = "game_url")
    var download_url: String? = null
    @SerializedName(value = "package_name")
    var package_name: String? = null
    @SerializedName(value = "ad_id")
    var ad_id: String? = null
    @SerializedName(value = "user_id")
    var user_id: String? = null
    @SerializedName(value = "value")
    var value: String? = null
    @SerializedName(value = "is_download_complete")
    var is_download_complete = false
    @SerializedName(value = "ad_type")
    var ad_type: Int? = null
    @SerializedName(value = "instell_num")
    var instell_num: Int? = null
    @SerializedName(value = "android_client_id")
    var android_client_id: String? = null
    @SerializedName(value = "channel_id")
    var channel_id: Int? = null
    @SerializedName(value = "isAuthorization")
    var isAuthorization: Int? = null
    @SerializedName(value = "currentValue")
    var currentValue: String? = null
    @SerializedName(value = "ad_asso_type")
    var ad_asso_type: Int? = null
    @SerializedName(value = "channel_project_id")
    var channel_project_id: Int? = null//渠道 项目id

    /**
     * Reads fields in the order writeToParcel wrote them. Nullable numbers go through readValue,
     * so a null that writeValue stored comes back as null, and the as? cast yields null instead of
     * throwing if the stored type differs.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        ad_request_id = parcel.readString()
        game_id = parcel.readString()
        page_id = parcel.readString()
        download_id = parcel.readValue(Long::class.java.classLoader) as? Long
        download_file_name = parcel.readString()
        download_url = parcel.readString()
        package_name = parcel.readString()
        ad_id = parcel.readString()
        user_id = parcel.readString()
        value = parcel.readString()
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        is_download_complete = parcel.readByte() != 0.toByte()
        ad_type = parcel.readValue(Int::class.java.classLoader) as? Int
        instell_num = parcel.readValue(Int::class.java.classLoader) as? Int
        android_client_id = parcel.readString()
        channel_id = parcel.readValue(Int::class.java.classLoader) as? Int
        isAuthorization = parcel.readValue(Int::class.java.classLoader) as? Int
        currentValue = parcel.readString()
        ad_asso_type = parcel.readValue(Int::class.java.classLoader) as? Int
        channel_project_id = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Any field added to the class needs a write here and a matching read at the same position in
     * the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(ad_request_id)
        parcel.writeString(game_id)
        parcel.writeString(page_id)
        // writeValue stores a type tag with the value, unlike writeLong, so a null download_id
        // survives the round trip.
        parcel.writeValue(download_id)
        parcel.writeString(download_file_name)
        parcel.writeString(download_url)
        parcel.writeString(package_name)
        parcel.writeString(ad_id)
        parcel.writeString(user_id)
        parcel.writeString(value)
        parcel.writeByte(if (is_download_complete) 1 else 0)
        parcel.writeValue(ad_type)
        parcel.writeValue(instell_num)
        parcel.writeString(android_client_id)
        parcel.writeValue(channel_id)
        parcel.writeValue(isAuthorization)
        parcel.writeString(currentValue)
        parcel.writeValue(ad_asso_type)
        parcel.writeValue(channel_project_id)
    }

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lists all twenty properties in declaration order.
     */
    override fun toString(): String {
        return "AdUser(id=$id, ad_request_id=$ad_request_id, game_id=$game_id, page_id=$page_id, download_id=$download_id, download_file_name=$download_file_name, download_url=$download_url, package_name=$package_name, ad_id=$ad_id, user_id=$user_id, value=$value, is_download_complete=$is_download_complete, ad_type=$ad_type, instell_num=$instell_num, android_client_id=$android_client_id, channel_id=$channel_id, isAuthorization=$isAuthorization, currentValue=$currentValue, ad_asso_type=$ad_asso_type, channel_project_id=$channel_project_id)"
    }

    companion object CREATOR : Parcelable.Creator<AdUser> {
        override fun createFromParcel(parcel: Parcel): AdUser {
            return AdUser(parcel)
        }

        /**
         * Each slot of the returned array starts as null.
         */
        override fun newArray(size: Int): Array<AdUser?> {
            return arrayOfNulls(size)
        }
    }

}
