package com.zendedor.zendedor

import android.content.Context
import android.webkit.JavascriptInterface
import com.zendedor.zendedor.tools.showShortToast

/**
 * Page scripts reach this as window.android; each method hands on to the helper of the same name
 * in tools/ExtensionFun.kt.
 */
class JavaScriptInterface(private val context: Context) {

    @JavascriptInterface
    fun showShortToast(text: String) {
        text.showShortToast(context)
    }

    @JavascriptInterface
    fun startGooglePlay(url: String?) {
        com.zendedor.zendedor.tools.startGooglePlay(context, url)
    }

    @JavascriptInterface
    fun isNotificationEnabled(): Boolean {
        return com.zendedor.zendedor.tools.isNotificationEnabled(context)
    }

    @JavascriptInterface
    fun gotoNotificationSettings() {
        com.zendedor.zendedor.tools.gotoNotificationSettings(context)
    }
}
