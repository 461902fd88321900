/*
 * Shared Android helpers for screen size, logging, toasts, keyboard hiding, opening URLs, time
 * formatting and notification settings. The mkv instance comes from MMKV.defaultMMKV when this
 * file's top-level properties first load, so MMKV must already be initialized by then.
 * isTipsUpdateApp uses getTodayTimeStr and the OtherDataStoreKey key to prompt at most once per
 * day.
 */
package com.zendedor.zendedor.tools

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import com.tencent.mmkv.MMKV

import java.util.Calendar

val mkv = MMKV.defaultMMKV()
val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels
val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels


fun String.logE(tag: String = "asdf") {
    Log.e(tag, this)
}

fun String.logI(tag: String = "asdf") {
    Log.i(tag, this)
}

/**
 * 短时间加载Toast
 */
fun String.showShortToast(context: Context?) {
    // A null context skips the toast instead of throwing.
    context?.let {
        Toast.makeText(
            context, this, Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * 关闭键盘
 */
fun Context.closeInputMethod(editText: EditText) {
    val mInputMethodManager = (this.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
    // Hiding is skipped when the input method manager reports inactive.
    if (mInputMethodManager.isActive) {
        mInputMethodManager.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * 浏览器跳转
 */
fun startGooglePlay(context: Context, url: String? = null) {
    // Failures, including a null url or no matching activity, are swallowed without feedback.
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(url)
        intent.data = uri
        // Only this exact URL is pinned to the Play Store app; others open in any handler.
        if (url == "https://play.google.com/store/apps/details?id=com.example.videoapp") {
            intent.`package` = "com.android.vending"
        }
        context.startActivity(intent)
    } catch (e: Exception) {
    }
}

fun formatTime(times: Int): String {
    val hour: Int
    val minute: Int
    val seconds: Int
    // Example: 3725 gives 1, 2 and 5, so "01:02:05"; 125 gives "02:05".
    hour = times / 3600
    minute = (times - hour * 3600) / 60
    seconds = (times - hour * 3600) - minute * 60
    return if (hour < 1) {
        "${zeroPadding(minute)}:${zeroPadding(seconds)}"
    } else {
        "${zeroPadding(hour)}:${zeroPadding(minute)}:${zeroPadding(seconds)}"
    }
}

fun formatHourTime(times: Int): String {
    val hour: Int
    val minute: Int
    val seconds: Int
    hour = times / 3600
    minute = (times - hour * 3600) / 60
    seconds = (times - hour * 3600) - minute * 60
    // Always shows hours: 125 gives "00:02:05".
    return "${zeroPadding(hour)}:${zeroPadding(minute)}:${zeroPadding(seconds)}"
}

fun zeroPadding(num: Int): String {
    // 0 to 9 get a leading zero; larger values print unchanged.
    return if (num < 10) {
        "0$num"
    } else
        "$num"
}

/**
 * 判断今天是否有提示更新应用
 */

fun isTipsUpdateApp(update: () -> Unit): Boolean {
    // True, after running update, when the stored date is missing or not today; false otherwise.
    var isTips = true
    mkv.decodeString(OtherDataStoreKey.TWIJOY_UPDATE_APP_TIPS).let {
        val calender = Calendar.getInstance()
        val todayTimeStr: String = getTodayTimeStr(calender)
        if (it.isNullOrEmpty() || it != todayTimeStr) {
            update.invoke()
        } else {
            //显示过 不显示
            isTips = false
        }
        // Saved in both branches, so later calls on the same day return false.
        mkv.encode(OtherDataStoreKey.TWIJOY_UPDATE_APP_TIPS, todayTimeStr)
    }
    return isTips
}

/**
 * 获取今天时间id字符串
 *
 * @param calendar 日历
 * @return 字符串
 */
private fun getTodayTimeStr(calendar: Calendar): String {
    // Calendar.MONTH is zero-based, so the month part is one below the calendar month; the string
    // is only compared for equality.
    return "" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
}

/**
 * 跳转至修改通知界面
 */
fun gotoNotificationSettings(context: Context) {
    val intent = Intent()
    // Older versions use the raw action string with package and uid extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName);
    } else {
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS";
        intent.putExtra("app_package", context.packageName);
        intent.putExtra("app_uid", context.applicationInfo.uid);
    }

    // Required to start from a non-activity context.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
    context.startActivity(intent);
}

fun isNotificationEnabled(context: Context): Boolean {
    return try {
        NotificationManagerCompat.from(context).areNotificationsEnabled()
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
