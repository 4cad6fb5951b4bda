/*
 * Holds app-wide constants: default values for stored fields, endpoint URLs for a service on the
 * device's loopback interface and for a remote API, numeric event type codes and channel names. It
 * also has a lookup that tells whether a package name is on a fixed core list.
 */
package com.og.common

class Constants {

    companion object {
        const val SQL_INT_DEFAULT_0 = 0
        const val SQL_IS_AUTHORIZATION__1 = 1
        const val SQL_CHANNEL_ID_DEFAULT = "0"
        const val SQL_NULL = "unknown"

        /**
         * Loopback base address. The v2 URLs below are built from it by string templates at
         * compile time, so changing it moves all of them.
         */
        private const val localEndpoint = "http://127.0.0.1:1333"

        const val restoreDataUrl = "$localEndpoint/v2/app/restore_local_external_data"

        const val listAppUrl = "$localEndpoint/v2/app/list_app_process"
        const val stopAppUrl = "$localEndpoint/v2/app/force_stop_app"
        const val getProxyServerUrl = "$localEndpoint/v2/common/get_file_fusion_endpoint"
        const val getIpUrl = "$localEndpoint/v2/common/get_ip"

        /**
         * These are relative paths with no host or scheme, so they only form a request once a
         * caller joins them to a base address.
         */
        const val proxyAwsDownloadPath = "/aws/proxy/download"
        const val proxyAwsTrackPath = "/aws/proxy/sse/check_task"

        const val proxyHttpDownloadPath = "/http/proxy/download"
        const val proxyHttpTrackPath = "/http/proxy/sse/check_task"

        const val installAppUrl = "$localEndpoint/v2/app/install_app"

        const val event_ad_update_url = "https://www.gamehub-api.example/api/openapi/activity/adRecord"
        const val event_update_url = "https://www.gamehub-api.example/api/openapi/game_center/behaviorRecord"


        const val event_type_game_center_download = 1
        const val event_type_game_center_install = 2
        const val event_type_game_center_open = 3
        const val event_type_tools_center_download = 4
        const val event_type_tools_center_install = 5
        const val event_type_tools_center_open = 6
        /**
         * This shares the value 6 with event_type_tools_center_open, and event_install_finish
         * shares 7 with event_type_desktop_open_app, so a code alone does not say which of the
         * pair was meant.
         */
        const val event_download_finish = 6
        const val event_install_finish = 7
        const val event_type_desktop_open_app = 7
        const val event_type_game_center_install_fail = 8
        const val event_type_game_center_open_fail = 9
        const val event_type_tools_center_install_fail = 10
        const val event_type_tools_center_open_fail = 11
        const val event_type_desktop_in_free = 12
        const val event_type_desktop_out_free = 13

        const val channel_desktop = "desktop"
        const val channel_game_center = "game_center"
        const val channel_tools_center = "tools_center"


        const val ugApiGameList = "https://www.gamehub-api.example/api/openapi/game_center/appList"
        const val ugApiFolderList = "https://www.gamehub-api.example/api/openapi/game_center/folderList"
        const val ugApiGetTypeInfo = "https://www.gamehub-api.example/api/openapi/game_center/appType"
        const val ugApiGetExternalDataInfo =
            "https://www.gamehub-api.example/api/openapi/game_center/appExternalData"

        const val ugApiPromotionList =
            "https://www.gamehub-api.example/api/openapi/game_center/promotionList"

        const val ugApiPromotionInstall =
            "https://www.gamehub-api.example/api/openapi/game_center/installEvent"

        private val coreAppList = listOf(
            "com.og.gamecenter",
            "com.og.toolcenter",
            "com.google.gms",
            "com.google.vending",
            "com.android.vending"
        )

        /**
         * Uses an exact, case-sensitive comparison against the list, so a name that only starts
         * with a listed entry, such as "com.og.gamecenter.x", returns false.
         */
        fun isCoreApp(packageName: String): Boolean {
            for (pkg in coreAppList) {
                if (pkg == packageName) {
                    return true
                }
            }
            return false
        }
    }
}
