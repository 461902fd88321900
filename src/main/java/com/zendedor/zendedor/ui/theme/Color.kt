/*
 * Defines the app's fixed Compose colors as top-level vals, each built from a 32-bit ARGB hex
 * literal, so any file can import them by name.
 */
package com.zendedor.zendedor.ui.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)

/**
 * Also RedButtonColor's background.
 */
val progressColor = Color(0xFFFF1E5E)

val dialogBackground = Color(0xFF1D1D1D)

val background = Color(0xFF000000)
