// Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv). The real one needs its native
// library, which runs only on Android devices; this one keeps the values in the host's
// SharedPreferences and has only the members that the app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor() {

    private val preferences: SharedPreferences
        get() = context!!.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)

    fun decodeString(key: String): String? = preferences.getString(key, null)

    fun encode(key: String, value: String): Boolean = preferences.edit().putString(key, value).commit()

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            check(context != null) { "MMKV.initialize(context) must be called first" }
            return MMKV()
        }
    }
}
