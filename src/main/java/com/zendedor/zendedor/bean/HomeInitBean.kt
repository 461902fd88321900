/*
 * Top-level init response: numeric code, status text and the Data payload.
 */
package com.zendedor.zendedor.bean

data class HomeInitBean(
    val code: Int,
    val data: Data,
    val status: String
)
