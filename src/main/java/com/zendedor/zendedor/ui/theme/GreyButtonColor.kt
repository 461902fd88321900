/*
 * Gives Material buttons a constant dark grey background and lighter grey content, whatever the
 * enabled flag says.
 */
package com.zendedor.zendedor.ui.theme

import androidx.compose.material.ButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

class GreyButtonColor : ButtonColors {

    @Composable
    override fun backgroundColor(enabled: Boolean): State<Color> {
        // rememberUpdatedState wraps the constant as the State that ButtonColors must return.
        return rememberUpdatedState(Color(0xFF333333))
    }

    @Composable
    override fun contentColor(enabled: Boolean): State<Color> {
        return rememberUpdatedState(Color(0xFF9A9A9A))
    }

}
