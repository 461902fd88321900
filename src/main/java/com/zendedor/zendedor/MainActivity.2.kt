package com.zendedor.zendedor

import android.annotation.SuppressLint
import android.util.Log
import android.widget.FrameLayout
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import com.zendedor.zendedor.ui.theme.GreyButtonColor
import com.zendedor.zendedor.ui.theme.RedButtonColor
import com.zendedor.zendedor.ui.theme.background
import com.zendedor.zendedor.ui.theme.dialogBackground

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun GetWebView(
    chromeClient: CustomWebChromeClient,
    urls: MutableState<String>,
    appVersion: String
) {
    // Same first-instance rule. Reading url subscribes this composable, so a new value in urls
    // reaches rememberWebViewState on recomposition.
    val url by remember { urls }
    var isVisible by remember {
        mutableStateOf(false)
    }
    val webViewState = rememberWebViewState(url)
    // Loading state is only logged here; other states are ignored.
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
                    // The chrome client reports whether a custom view is showing, and that flag
                    // swaps which of the two views gets the full size.
                    chromeClient.setCustomFrameLayout(this) {
                        isVisible = it
                    }
                }
            },
            modifier = Modifier.fillMaxSize(if (isVisible) 1f else 0f),
        )
        // This composable does not consume back presses to step through WebView history. Page
        // scripts reach JavaScriptInterface as window.android, and the user agent gains the
        // platform and appVersion suffix so pages can tell the app apart.
        WebView(
            state = webViewState,
            modifier = Modifier.fillMaxSize(if (isVisible) 0f else 1f),
            captureBackPresses = false,
            onCreated = {
                it.setBackgroundColor(background.toArgb())
                it.settings.supportZoom = false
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

@Composable
fun UpdateDialog(
    isShow: MutableState<Boolean>,
    isForceUpdateDialog: MutableState<Boolean>,
    content: String,
    laterStr: String,
    updateStr: String,
    confirmClick: (() -> Unit)? = null
) {
    // Writes through show land in the caller's isShow, so the caller sees a dismissal. remember
    // without keys keeps the first state passed in, and a different instance passed later is
    // ignored.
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
                    // A forced dialog has no "later" button. Back and outside taps are also
                    // disabled below, so confirm is its only way out.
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
                    // Confirm always runs confirmClick, but it only closes the dialog when not
                    // forced. A forced dialog stays up after the update action.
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
