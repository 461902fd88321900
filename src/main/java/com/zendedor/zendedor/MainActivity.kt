/*
 * Runs a single screen that fetches a startup JSON document and then shows a web page whose
 * address comes from that response, with an optional prompt to update the app. onCreate sets the
 * Compose content first and then calls loadData, which does a GET on the IO dispatcher and parses
 * the body on the main thread into HomeInitBean. The parsed values go into MutableState fields
 * that the composables read, so each write recomposes the page, the update dialog and the loading
 * overlay. GetWebView switches between the WebView and a FrameLayout that is handed to the chrome
 * client, and UpdateDialog writes its dismissals straight back into the activity's state.
 */
package com.zendedor.zendedor

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.lifecycleScope
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import com.google.gson.Gson
import com.zendedor.zendedor.bean.HomeInitBean
import com.zendedor.zendedor.tools.Api
import com.zendedor.zendedor.ui.theme.GreyButtonColor
import com.zendedor.zendedor.ui.theme.RedButtonColor
import com.zendedor.zendedor.ui.theme.ZendedorTheme
import com.zendedor.zendedor.ui.theme.background
import com.zendedor.zendedor.ui.theme.dialogBackground
import com.zendedor.zendedor.ui.theme.progressColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class MainActivity : ComponentActivity() {

    /**
     * One instance is built with the activity and passed to GetWebView, which uses it both as the
     * WebView's chrome client and as the owner of the full-screen frame, so both roles act on the
     * same object.
     */
    private val chromeClient = CustomWebChromeClient(this)
    /**
     * Starts empty and is replaced by wap_address after a successful load; GetWebView reads it for
     * rememberWebViewState.
     */
    private val url = mutableStateOf("")
    private val isShowUpdateDialog = mutableStateOf(false)
    /**
     * When true, UpdateDialog hides the "later" button and blocks dismissal, so only the update
     * button is left.
     */
    private val isForceUpdateDialog = mutableStateOf(false)
    /**
     * A plain field rather than state, because it is only read inside the confirm click; while it
     * is still null, that click does nothing.
     */
    private var appUpdateUrl: String? = null

    //0 加载中 1重试 2展示页面
    private val netLoadState = mutableStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ZendedorTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background
                ) {
                    // The version name is read on each composition and ends up in the WebView user
                    // agent suffix.
                    GetWebView(chromeClient, url, packageManager.getPackageInfo(packageName,0).versionName)

                    UpdateDialog(
                        isShowUpdateDialog,
                        isForceUpdateDialog,
                        getString(R.string.txt_latest_version_detected),
                        getString(R.string.txt_update_later),
                        getString(R.string.txt_update_immediately)
                    ) {
                        // Opens download_url with ACTION_VIEW, for example an https link that the
                        // system hands to a browser or store; if no activity can handle it, the
                        // exception is swallowed.
                        if (appUpdateUrl != null) {
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(appUpdateUrl)
                                startActivity(intent)
                            } catch (e: Exception) {}
                        }
                    }

                    Box(contentAlignment = Alignment.Center) {
                        // remember returns the same state object, and reading .value subscribes
                        // this Box to it; value 2 draws nothing here, which leaves the WebView
                        // underneath uncovered.
                        when (remember { netLoadState }.value) {
                            0 -> {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(40.dp),
                                    color = progressColor
                                )
                            }

                            1 -> {
                                // loadData only launches a coroutine and returns, so the state is
                                // set to 0 at once and the spinner shows until the new result
                                // writes 1 or 2.
                                TextButton(
                                    onClick = {
                                        loadData()
                                        netLoadState.value = 0
                                    },
                                    colors = ButtonDefaults.textButtonColors(
                                        contentColor = Color.White
                                    )
                                ) {
                                    Text(getString(R.string.loading_failed_tips))
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }

        // Called after setContent so that the coroutine's state writes reach UI that is already
        // composed.
        loadData()
    }

    private fun loadData() {
        // lifecycleScope cancels this job when the activity is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                var connection: HttpURLConnection? = null
                var inputStream: InputStream? = null
                var baos: ByteArrayOutputStream? = null
                try {
                    // The cast works for http and https URLs; any other scheme throws, and the
                    // catch below then sets the retry state.
                    connection = URL(Api.appInit).openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.setRequestProperty(
                        "Content-Type",
                        "application/json;charset=UTF-8"
                    )
                    connection.addRequestProperty("User-Platform", "Android")
                    val appVersionName = packageManager.getPackageInfo(packageName,0).versionName
                    // The same version name sent in the user agent is also sent here as a header.
                    connection.addRequestProperty("Platform-Version", appVersionName)

                    // A connect or read taking longer than 10 seconds throws, which leads to the
                    // retry state.
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    connection.connect()
                    // 获得返回的输入流
                    inputStream = connection.inputStream
                    // 获取输出流
                    baos = ByteArrayOutputStream()
                    val buffer = ByteArray(1024)
                    // read returns -1 at end of stream, which ends the loop; each pass copies up
                    // to 1024 bytes.
                    var len = inputStream.read(buffer)
                    while (len > 0) {
                        baos.write(buffer, 0, len)
                        len = inputStream.read(buffer)
                    }
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    val returnValue = String(baos.toByteArray(), charset("UTF-8"))
                    Log.i("asdf", "$appVersionName onCreate: returnValue $returnValue")
                    withContext(Dispatchers.Main) {
                        // Parsing runs inside this withContext, so a malformed body or an
                        // exception while reading its fields propagates to the catch below and
                        // shows the retry button.
                        val bean = Gson().fromJson(returnValue, HomeInitBean::class.java)
                        url.value = bean.data.wap_address
                        appUpdateUrl = bean.data.download_url
                        isShowUpdateDialog.value = bean.data.updated.is_update
                        isForceUpdateDialog.value = bean.data.updated.to_force
                        // Set last, after the url and dialog flags, so the overlay clears only
                        // once the page data is in place.
                        netLoadState.value = 2
                    }
                } catch (e: Exception) {
                    // The toast and the state change must run on the main thread; the logging
                    // after it stays on IO.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@MainActivity,e.message, Toast.LENGTH_SHORT).show()
                        netLoadState.value = 1
                    }
                    e.printStackTrace()
                    Log.i("asdf", "onCreate: error ${e.message}")
                } finally {
                    // Runs after both the success path and the error path, closing whichever
                    // resources were opened before any failure.
                    if (baos != null) {
                        baos.flush()
                        baos.close()
                    }
                    inputStream?.close()
                    connection?.disconnect()
                }
            }
        }
    }
}

/**
 * Shows the page in an accompanist WebView and reserves a frame for the chrome client's custom
 * views.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun GetWebView(
    chromeClient: CustomWebChromeClient,
    urls: MutableState<String>,
    appVersion: String
) {
    // The delegated read subscribes this composable to the url state, so a new address reaches
    // rememberWebViewState on recomposition.
    val url by remember { urls }
    // False keeps the WebView full size; the chrome client's callback sets it.
    var isVisible by remember {
        mutableStateOf(false)
    }
    val webViewState = rememberWebViewState(url)
    // Only logs progress; layout does not depend on the loading state.
    when (val loadingState = webViewState.loadingState) {
        is LoadingState.Loading -> Log.i("asdf", "GetWebView:progress ${loadingState.progress}")
        is LoadingState.Finished -> Log.i("asdf", "GetWebView:Finished")
        else -> {}
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The custom view frame takes the full size while a custom view is shown, the WebView otherwise
        AndroidView(
            factory = { context ->
                FrameLayout(context).apply {
                    chromeClient.setCustomFrameLayout(this) {
                        isVisible = it
                    }
                }
            },
            modifier = Modifier.fillMaxSize(if (isVisible) 1f else 0f),
        )
        WebView(
            state = webViewState,
            modifier = Modifier.fillMaxSize(if (isVisible) 0f else 1f),
            captureBackPresses = false,
            onCreated = {
                it.setBackgroundColor(background.toArgb())
                it.settings.setSupportZoom(false)
                it.settings.builtInZoomControls = false
                it.settings.displayZoomControls = false
                it.settings.useWideViewPort = true
                it.settings.javaScriptEnabled = true
                it.settings.databaseEnabled = true
                it.settings.domStorageEnabled = true
                it.settings.allowFileAccess = true
                it.settings.mediaPlaybackRequiresUserGesture = false
                it.settings.userAgentString +=
                    " platform/android_app appVersion/$appVersion"
                it.addJavascriptInterface(JavaScriptInterface(it.context), "android")
            },
            chromeClient = chromeClient
        )
    }
}

/**
 * Draws the update prompt while isShow is true; the force flag decides whether the user can leave
 * it.
 */
@Composable
fun UpdateDialog(
    isShow: MutableState<Boolean>,
    isForceUpdateDialog: MutableState<Boolean>,
    content: String,
    laterStr: String,
    updateStr: String,
    confirmClick: (() -> Unit)? = null
) {
    // Writes through these delegates land in the activity's own state objects, so show = false
    // also clears isShowUpdateDialog.
    var show by remember { isShow }
    var force by remember { isForceUpdateDialog }
    if (show) {
        AlertDialog(
            onDismissRequest = {
                show = false
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 319.dp)
                        .padding(bottom = 22.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // In forced mode only the update button is drawn.
                    if (!force) {
                        Button(
                            onClick = {
                                show = false
                            },
                            modifier = Modifier
                                .size(width = 123.dp, height = 38.dp)
                                .padding(horizontal = 3.dp, vertical = 0.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = GreyButtonColor()
                        ) {
                            Text(text = laterStr)
                        }
                    }
                    // In forced mode the dialog stays open after the callback, so it is still
                    // shown when the user comes back to the app.
                    Button(
                        onClick = {
                            confirmClick?.invoke()
                            if (!force)
                                show = false
                        },
                        modifier = Modifier
                            .size(width = 123.dp, height = 38.dp)
                            .padding(horizontal = 3.dp, vertical = 0.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = RedButtonColor()
                    ) {
                        Text(text = updateStr)
                    }
                }
            },
            modifier = Modifier.defaultMinSize(minWidth = 319.dp, minHeight = 38.dp),
            text = {
                Text(text = content, color = Color.White)
            },
            shape = RoundedCornerShape(10.dp),
            backgroundColor = dialogBackground,
            properties = DialogProperties(
                dismissOnBackPress = !force,
                dismissOnClickOutside = !force
            )
        )
    }
}
