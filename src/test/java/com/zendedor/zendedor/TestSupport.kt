/*
 * Shared test helpers: look up strings by resource id, wait out MainActivity's loading spinner,
 * and find an activity's WebView by walking its view tree depth-first.
 */
package com.zendedor.zendedor

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

fun text(id: Int): String = ApplicationProvider.getApplicationContext<Context>().getString(id)

/** Waits until MainActivity's spinner is gone: loading has ended, well or badly. */
fun ComposeTestRule.awaitLoadingEnd() = waitUntil(15_000) {
    // An indeterminate progress-bar node marks loading in progress; waitUntil throws if one is
    // still there after 15 seconds.
    onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
}

fun ComposeTestRule.launchMainActivity(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).also { awaitLoadingEnd() }

/**
 * The cast throws if the tree holds no WebView, because find then returns null.
 */
fun Activity.webView(): WebView = find(window.decorView) as WebView

private fun find(view: View): View? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
    else -> null
}
