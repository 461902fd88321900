package com.zendedor.zendedor

import android.app.Application
import com.tencent.mmkv.MMKV

class ZendedorApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // tools/ExtensionFun.kt reads MMKV.defaultMMKV() when first used, which needs this first.
        MMKV.initialize(this)
    }
}
