/*
 * Shows the launch image in the app theme, then opens MainActivity after one second. The splash
 * finishes itself so that Back does not return to it. The delay runs in lifecycleScope, so if the
 * activity is destroyed sooner, the coroutine is cancelled and MainActivity is not started from
 * here.
 */
package com.zendedor.zendedor

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.lifecycleScope
import com.zendedor.zendedor.ui.theme.ZendedorTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ZendedorTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    SplashBackground()
                }
            }
        }
        lifecycleScope.launch {
            delay(1000)
            startActivity(Intent(this@SplashScreenActivity, MainActivity::class.java))
            // Finishing removes the splash from the back stack once MainActivity has been started.
            finish()
        }
    }

    @Composable
    fun SplashBackground() {
        Box(contentAlignment = Alignment.Center) {
            // A null contentDescription marks the image as decorative, so accessibility services
            // skip it.
            Image(painter = painterResource(id = R.drawable.icon_qidong_image), contentDescription = null)
        }
    }
}
