/*
 * Wraps composable content in MaterialTheme with one dark color scheme, built from the Color.kt
 * values, and the shared Typography. The system light or dark setting is never checked.
 */
package com.renrevik.aimage.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Color roles not set here keep the defaults from darkColorScheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryColor,
    secondary = SecondaryColor,
    secondaryContainer = SecondaryContainerColor,
    onSecondaryContainer = OnSecondaryContainerColor,
    tertiary = TertiaryColor,
    background = BackgroundColor,
    surface = SurfaceColor,
    onSurfaceVariant = onSurfaceVariantColor,
    surfaceContainerHigh = surfaceContainerHighColor,
    surfaceContainerHighest = SurfaceContainerHighestColor
)

@Composable
fun RenrevikTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
