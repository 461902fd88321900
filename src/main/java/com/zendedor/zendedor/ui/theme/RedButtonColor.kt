/*
 * Supplies button colors with white content, for passing as the colors of a Material button.
 */
package com.zendedor.zendedor.ui.theme

import androidx.compose.material.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * enabled is ignored, so disabled buttons stay red. The background is progressColor.
 */
class RedButtonColor : ButtonColors {

    @Composable
    override fun backgroundColor(enabled: Boolean): State<Color> {
        // rememberUpdatedState takes the value given on each recomposition, so the State holds the
        // current progressColor.
        return rememberUpdatedState(progressColor)
    }

    @Composable
    override fun contentColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(Color.White)
    }

}
