/*
 * MMKV key storing the date string of the last update prompt.
 */
package com.zendedor.zendedor.tools

object OtherDataStoreKey {
    const val TWIJOY_UPDATE_APP_TIPS = "twijoy_update_app_tips"
}
