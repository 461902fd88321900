/*
 * Tests how MainActivity hosts its WebView: the settings, user agent and JavaScript bridge it
 * installs, the file chooser that CustomWebChromeClient answers, and full-screen custom views. The
 * objects under test are taken from the WebView's Robolectric shadow and called directly rather
 * than driven through a loaded page. Chooser results are fed back with receiveResult to match the
 * intent the client started.
 */
package com.zendedor.zendedor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.widget.FrameLayout
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    // With no init server here, loading fails at once, and the page host works all the same.
    private fun onMainActivity(block: (MainActivity) -> Unit) {
        compose.launchMainActivity().onActivity(block)
    }

    @Test
    fun webViewGetsTheSettingsUserAgentAndAndroidBridge() = onMainActivity { activity ->
        val webView = activity.webView()
        // The app's own suffix, which carries its version, must come after whatever default agent
        // the WebView has.
        assertTrue(webView.settings.userAgentString.endsWith(" platform/android_app appVersion/1.0.2"))
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)

        // The bridge is registered under the name android, so calling it directly stands in for a
        // page calling window.android.
        val bridge = shadowOf(webView).getJavascriptInterface("android") as JavaScriptInterface
        // This is not a store URL, so a plain VIEW intent carrying that URL is expected.
        bridge.startGooglePlay("https://web.example/page")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://web.example/page", intent.dataString)
        bridge.showShortToast("hello from the page")
        assertEquals("hello from the page", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileChooserHandsBackAPickedUriACapturedPhotoOrNull() = onMainActivity { activity ->
        val chromeClient = shadowOf(activity.webView()).webChromeClient as CustomWebChromeClient
        val answers = mutableListOf<Array<Uri>?>()
        // Each answer the chrome client gives is recorded in order, so each step checks
        // answers.last().
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }

        fun choose(): Intent {
            // onShowFileChooser must return true to claim the request, and the intent it starts
            // for a result is read back so that a result can be fed to it.
            assertTrue(chromeClient.onShowFileChooser(activity.webView(), callback, null))
            return shadowOf(activity).nextStartedActivityForResult.intent
        }

        val chooser = choose()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The photo and video capture intents come as extra initial choices alongside the document
        // picker.
        val capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).action }
        assertEquals(listOf(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE), capture)

        val picked = Uri.parse("content://documents/1")
        // A result whose data is a URI is expected back as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), answers.last())

        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // A result with a bitmap under data and no URI is expected to be saved as a non-empty PNG
        // in the app's external files directory, with that file's path returned.
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_OK, Intent().putExtra("data", photo))
        val saved = File(answers.last()!!.single().path!!)
        assertEquals(activity.getExternalFilesDir(null), saved.parentFile)
        assertTrue(saved.name.endsWith(".png") && saved.length() > 0)

        // A cancelled result, and an OK result with no intent, must both answer null.
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_CANCELED, null)
        assertNull(answers.last())
        shadowOf(activity).receiveResult(choose(), Activity.RESULT_OK, null)
        assertNull(answers.last())
        // Four answers in all: exactly one per chooser result.
        assertEquals(4, answers.size)
    }

    @Test
    fun customViewTakesTheScreenUntilHidden() {
        lateinit var activity: MainActivity
        onMainActivity { activity = it }
        val webView = activity.webView()
        val chromeClient = shadowOf(webView).webChromeClient as CustomWebChromeClient
        // Compose sizes the view that holds the WebView.
        val webViewHolder = webView.parent as View
        val video = View(activity)

        // runOnIdle calls onShowCustomView on the UI thread once Compose is idle, and waitForIdle
        // then lets layout settle before any width is read.
        compose.runOnIdle { chromeClient.onShowCustomView(video, null) }
        compose.waitForIdle()
        val frame = video.parent as FrameLayout
        assertTrue(frame.width > 0)
        // While the custom view is shown, its frame is laid out with a width and the WebView's
        // holder is collapsed to zero.
        assertEquals(0, webViewHolder.width)

        compose.runOnIdle { chromeClient.onHideCustomView() }
        compose.waitForIdle()
        // Hiding removes the video and collapses the frame, and the width goes back to the
        // WebView's holder.
        assertEquals(0, frame.childCount)
        assertEquals(0, frame.width)
        assertTrue(webViewHolder.width > 0)
    }
}
