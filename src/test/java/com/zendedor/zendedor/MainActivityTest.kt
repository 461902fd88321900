/*
 * Checks MainActivity's start-up against InitServer: the headers the init request carries, the URL
 * the WebView then loads, and how the retry text and the update prompt behave. Each test starts
 * its own server, or none at all, and stopServer shuts it down after every test so that port 443
 * is free for the next one. Results are read through scenario helpers that run on the activity's
 * thread and copy values out.
 */
package com.zendedor.zendedor

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import initserver.InitServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    private var server: InitServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun ActivityScenario<MainActivity>.loadedUrl(): String? {
        var url: String? = null
        // onActivity runs the block on the main thread and returns only afterwards, so url is set
        // before it is returned.
        onActivity { url = shadowOf(it.webView()).lastLoadedUrl }
        return url
    }

    private fun ActivityScenario<MainActivity>.startedIntent(): Intent? {
        var intent: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so a second call yields
        // the next intent or null.
        onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent
    }

    @Test
    fun loadsTheWebAppThatTheServerNames() {
        // The app sends Platform-Version 1.0.2, as asserted below. Against latest 1.0.2,
        // compareVersions gives 0, so is_update is false and no prompt is expected.
        server = InitServer(latestVersion = "1.0.2", wapAddress = "https://web.example/").start()
        val scenario = compose.launchMainActivity()

        val headers = server!!.lastRequestHeaders!!
        assertEquals("Android", headers.getFirst("User-Platform"))
        assertEquals("1.0.2", headers.getFirst("Platform-Version"))
        assertEquals("https://web.example/", scenario.loadedUrl())
        compose.onNodeWithText(text(R.string.loading_failed_tips)).assertDoesNotExist()
        compose.onNodeWithText(text(R.string.txt_latest_version_detected)).assertDoesNotExist()
    }

    @Test
    fun failureShowsRetryAndRetryLoads() {
        // No server is running yet, so the connection to port 443 is refused, and the test expects
        // that exception's message as the toast.
        val scenario = compose.launchMainActivity()
        compose.onNodeWithText(text(R.string.loading_failed_tips)).assertExists()
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast())

        server = InitServer(wapAddress = "https://web.example/").start()
        // Clicking the failure text retries, and this time the server is up.
        compose.onNodeWithText(text(R.string.loading_failed_tips)).performClick()
        compose.awaitLoadingEnd()
        assertEquals("https://web.example/", scenario.loadedUrl())
        compose.onNodeWithText(text(R.string.loading_failed_tips)).assertDoesNotExist()
    }

    @Test
    fun updateLaterClosesThePromptAndUpdateOpensTheDownload() {
        // 1.0.2 against 1.0.3 differs at the third part (2 < 3), so is_update is true. Against the
        // default oldest version 1.0.0, 1.0.2 is not lower, so to_force is false and Later is
        // offered.
        server = InitServer(latestVersion = "1.0.3", downloadUrl = "https://dl.example/app.apk").start()
        compose.launchMainActivity()
        compose.onNodeWithText(text(R.string.txt_latest_version_detected)).assertExists()
        compose.onNodeWithText(text(R.string.txt_update_later)).performClick()
        compose.onNodeWithText(text(R.string.txt_latest_version_detected)).assertDoesNotExist()

        // A fresh launch against the same server shows the prompt again, which gives the Update
        // button a prompt to act on.
        val scenario = compose.launchMainActivity()
        compose.onNodeWithText(text(R.string.txt_update_immediately)).performClick()
        val intent = scenario.startedIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://dl.example/app.apk", intent.dataString)
        compose.onNodeWithText(text(R.string.txt_latest_version_detected)).assertDoesNotExist()
    }

    @Test
    fun forcedUpdateHasNoLaterAndStaysUp() {
        // 1.0.2 against 1.1 differs at the second part (0 < 1), so to_force is true. Against 2.0
        // it differs at the first part (1 < 2), so is_update is true.
        server = InitServer(latestVersion = "2.0", oldestUnforcedVersion = "1.1", downloadUrl = null).start()
        val scenario = compose.launchMainActivity()
        compose.onNodeWithText(text(R.string.txt_update_later)).assertDoesNotExist()
        compose.onNodeWithText(text(R.string.txt_update_immediately)).performClick()
        // Without a download_url, Update opens nothing.
        assertNull(scenario.startedIntent())
        compose.onNodeWithText(text(R.string.txt_latest_version_detected)).assertExists()
    }
}
