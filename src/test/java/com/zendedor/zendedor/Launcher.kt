/*
 * Runs the whole app once under Robolectric against a live init server and prints what a user
 * would see instead of asserting anything. The splash is launched first so that its delay can be
 * idled through and the intent it starts can be captured. That intent then launches MainActivity,
 * whose loading is awaited before the Compose texts, the last toast, any dialog and the WebView's
 * URL are read.
 */
package com.zendedor.zendedor

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import initserver.InitServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The start command's host part (README, Start), not part of the test run: starts the init
 * stand-in, launches SplashScreenActivity, lets it run into MainActivity until loading ends, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = InitServer().start()
        try {
            var next: Intent? = null
            ActivityScenario.launch(SplashScreenActivity::class.java).onActivity {
                // Advances the main looper's clock by one second, so work the splash posted for
                // later runs without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                next = shadowOf(it).nextStartedActivity
            }
            // next!! throws here if the splash started nothing within that second.
            val main = ActivityScenario.launch<MainActivity>(next!!)
            compose.awaitLoadingEnd()

            val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            println("Texts on screen: $texts")
            println("Toast: ${ShadowToast.getTextOfLatestToast()}")
            println("Update dialog up: ${compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()}")
            main.onActivity { println("WebView loaded: ${shadowOf(it.webView()).lastLoadedUrl}") }
        } finally {
            // Stopping in finally frees port 443 even when a launch or wait throws.
            server.stop()
        }
    }
}
