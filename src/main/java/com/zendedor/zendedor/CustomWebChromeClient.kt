/*
 * Bridges the web page's file inputs and fullscreen requests to Android UI. A file input opens a
 * chooser that offers a document picker plus photo and video capture; the result comes back
 * through an activity-result launcher and is handed to the page's stored callback. A captured
 * photo that arrives only as a bitmap is first written to a PNG file. Fullscreen views are placed
 * into a host-supplied FrameLayout, and a host callback is told when they appear or go away.
 */
package com.zendedor.zendedor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.accompanist.web.AccompanistWebChromeClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The launcher is registered in the constructor, so the client must be built before the activity
 * is started, which is a rule of registerForActivityResult.
 */
class CustomWebChromeClient(activity: ComponentActivity) : AccompanistWebChromeClient() {
    /**
     * Holds the page's pending callback between onShowFileChooser and the launcher result. It is
     * cleared after a URI is delivered, so the null answer that follows reaches nobody.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Stays null until setCustomFrameLayout is called; until then the custom-view calls add and
     * remove nothing.
     */
    private var customFrameLayout: FrameLayout? = null
    private var isShow: ((isShowing: Boolean) -> Unit)? = null

    private val launcher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val uri: Uri? = data?.data
            if (uri != null) {
                filePathCallback?.onReceiveValue(arrayOf(uri))
                filePathCallback = null
                Log.i("asdf", "uri.authority: ${uri.authority}")
            }
            // No URI returned: a camera capture may deliver a bitmap in the "data" extra, so save it to a file
            if (uri == null && data != null) {
                val extras = data.extras
                if (extras != null) {
                    val imageBitmap: Bitmap? = extras.getParcelable<Bitmap>("data")
                    if (imageBitmap != null) {
                        // A timestamp in the name keeps each capture in its own file in the app's
                        // external files directory.
                        val imageFile = File(activity.getExternalFilesDir(null), "image_${System.currentTimeMillis()}.png")
                        try {
                            val stream = FileOutputStream(imageFile)
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            stream.flush()
                            stream.close()
                            filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(imageFile)))
                            filePathCallback = null
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Nothing usable came back (no data, no bitmap, or the file could not be written): the
            // page still needs an answer, or its file input stays busy.
            filePathCallback?.onReceiveValue(null)
        } else {
            filePathCallback?.onReceiveValue(null)
        }
    }


    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.i("asdf", "onShowFileChooser: ------${fileChooserParams?.acceptTypes}")
        // Keeps this request's callback so the launcher can answer it. A later request replaces
        // it.
        this.filePathCallback = filePathCallback
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }

        // Without EXTRA_OUTPUT, a camera app returns only a small bitmap in the "data" extra,
        // which the launcher saves to a file.
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        // The two capture intents are listed in the chooser next to the ACTION_OPEN_DOCUMENT
        // picker.
        val chooserIntent = Intent.createChooser(intent, "Selection operation").apply {
            putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(imageCaptureIntent, videoCaptureIntent))
        }

        launcher.launch(chooserIntent)

        // Returning true tells the WebView that this client will invoke the callback itself.
        return true
    }


    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        Log.i("asdf", "onShowCustomView: ")
        // Adds the view that the page wants to show fullscreen; the host shows the layout when
        // isShow receives true.
        customFrameLayout?.addView(view)
        isShow?.invoke(true)
    }

    override fun onHideCustomView() {
        Log.i("asdf", "onHideCustomView: ")
        customFrameLayout?.removeAllViews()
        isShow?.invoke(false)
    }


    /**
     * Should be called before any page asks for fullscreen, or that request shows nothing.
     */
    fun setCustomFrameLayout(frameLayout: FrameLayout, isShow: (isShowing: Boolean) -> Unit) {
        customFrameLayout = frameLayout
        this.isShow = isShow
    }
}
