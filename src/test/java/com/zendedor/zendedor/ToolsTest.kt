/*
 * Unit-tests the tools helpers: time formatting, the once-a-day update tip, the notification check
 * and settings jump, the store-link opener, and toast and log output. Everything runs against the
 * Robolectric application, so stored values, toasts, intents and logs are read back from
 * Robolectric's shadows.
 */
package com.zendedor.zendedor

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import com.zendedor.zendedor.tools.OtherDataStoreKey
import com.zendedor.zendedor.tools.formatHourTime
import com.zendedor.zendedor.tools.formatTime
import com.zendedor.zendedor.tools.gotoNotificationSettings
import com.zendedor.zendedor.tools.isNotificationEnabled
import com.zendedor.zendedor.tools.isTipsUpdateApp
import com.zendedor.zendedor.tools.logE
import com.zendedor.zendedor.tools.logI
import com.zendedor.zendedor.tools.mkv
import com.zendedor.zendedor.tools.showShortToast
import com.zendedor.zendedor.tools.startGooglePlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun formatsTimes() {
        // 3725 s is 1 h 2 min 5 s. formatTime leaves out a zero hour (125 gives 02:05), while
        // formatHourTime always keeps it.
        assertEquals("01:02:05", formatTime(3725))
        assertEquals("02:05", formatTime(125))
        assertEquals("00:02:05", formatHourTime(125))
    }

    @Test
    fun tipsUpdateOnlyOnTheFirstCallOfADay() {
        var updates = 0
        // The first call of a day runs the block and returns true. A second call on the same day
        // returns false and leaves the block unrun.
        assertTrue(isTipsUpdateApp { updates++ })
        assertFalse(isTipsUpdateApp { updates++ })
        assertEquals(1, updates)

        // Storing a different day under the key makes the next call count as a new day.
        mkv.encode(OtherDataStoreKey.TWIJOY_UPDATE_APP_TIPS, "2000-0-1")
        assertTrue(isTipsUpdateApp { updates++ })
        assertEquals(2, updates)
    }

    @Test
    fun notifications() {
        // Robolectric reports notifications as enabled until its NotificationManager shadow is
        // told otherwise.
        assertTrue(isNotificationEnabled(app))
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .setNotificationsEnabled(false)
        assertFalse(isNotificationEnabled(app))

        // The settings intent must name this app's package, so the screen opens on its own
        // notification settings.
        gotoNotificationSettings(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun startGooglePlayPinsOnlyTheStoreLink() {
        // The page calls it with the WebView's context, an activity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        startGooglePlay(activity, "https://play.google.com/store/apps/details?id=com.example.videoapp")
        // A Play Store URL is pinned to the store app's package, any other URL opens as a plain
        // VIEW with no package, and null starts nothing.
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.`package`)
        startGooglePlay(activity, "https://web.example/")
        val other = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertNull(other.`package`)
        startGooglePlay(activity, null)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun toastAndLogs() {
        "saved".showShortToast(app)
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        "failed".logE()
        "loaded".logI("tools")
        // logE with no tag is expected under the tag asdf, while logI writes under the tag it is
        // given.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("asdf").single { it.msg == "failed" }.type)
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("tools").single { it.msg == "loaded" }.type)
    }
}
