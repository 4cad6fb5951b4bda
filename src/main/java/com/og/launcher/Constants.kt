package com.og.launcher

class Constants {
    companion object {
        const val isAppToDownloadType = 1

        /**
         * Remote API urls
         */
        const val ugApiGetExternalDataInfo = "https://www.cloudphone.example/api/openapi/game_center/appExternalData"
        const val ugApiPromotionInstall = "https://www.cloudphone.example/api/openapi/game_center/installEvent"
        const val ugApiFolderList = "https://www.cloudphone.example/api/openapi/game_center/folderList"
        const val ugApiPromotionList = "https://www.cloudphone.example/api/openapi/game_center/promotionList"

        /**
         * Local endpoint for file-fusion
         */
        private const val localEndpoint = "http://127.0.0.1:1333"

        /**
         * Local HTTP REST API Url for file-fusion
         */
        const val getIpUrl = "$localEndpoint/v2/common/get_ip"
        /**
         * All local URLs use the loopback endpoint on port 1333, so they only reach a service
         * running on the same device.
         */
        const val getProxyServerUrl = "$localEndpoint/v2/common/get_file_fusion_endpoint"
        const val stopAppUrl = "$localEndpoint/v2/app/force_stop_app"
        const val listAppUrl = "$localEndpoint/v2/app/list_app_process"
        const val restoreDataUrl = "$localEndpoint/v2/app/restore_local_external_data"

        /**
         * Local package names for product
         */
        private val coreAppList = listOf(
            "com.og.gamecenter",
            "com.og.toolcenter",
            // gms
            "com.google.gms",
            "com.google.vending",
            "com.android.vending"
        )

        /**
         * Matches the whole name exactly and case-sensitively against the fixed list. An empty
         * string, a prefix or any other package returns false.
         */
        fun isCoreApp(packageName: String): Boolean {

            coreAppList.forEach {
                if (it == packageName) return true
            }

            return false
        }

        /** The core apps as the older AppManager reads them (package name to 1). */
        @JvmField
        val CoreApps: Map<String, Int> = coreAppList.associateWith { 1 }

        /** The apps of the older AppManager's default "tools" folder. */
        @JvmField
        val ToolApps: List<String> = listOf("com.og.toolcenter")
    }
}
