/*
 * Holds endpoint URL constants; appInit is the only address defined here.
 */
package com.zendedor.zendedor.tools

object Api {
    /**
     * app 初始化
     */
    val appInit = "https://api.app-backend.example/api/init"
}
