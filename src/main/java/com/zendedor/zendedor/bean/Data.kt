/*
 * Carries the update flags, web address and optional download URL.
 */
package com.zendedor.zendedor.bean

data class Data(
    val updated: Updated,
    val wap_address: String,
    val download_url: String? = ""
)
