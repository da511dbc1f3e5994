/*
 * Fixed opaque ARGB colors (alpha FF) that Theme.kt maps onto Material color roles for the app's
 * dark scheme.
 */
package com.renrevik.aimage.theme

import androidx.compose.ui.graphics.Color

// Primary Colors
val PrimaryColor = Color(0xFFEF9890)
/**
 * Same value as PrimaryColor, so primary and secondary roles render alike.
 */
val SecondaryColor = Color(0xFFEF9890)
val TertiaryColor = Color(0xFFEFB8C8)

// Background Colors
val BackgroundColor = Color(0xFF141210)

val OnSecondaryContainerColor = Color(0xFFCBC5C1)
// Surface Colors
val SurfaceColor = Color(0xFF221F1D)
val SurfaceContainerHighestColor = Color(0xFF1D1B19)
val onSurfaceVariantColor = Color(0xFFCBC5C1)
val surfaceContainerHighColor = Color(0xFF2C2927)

// Container Colors
val SecondaryContainerColor = Color(0xFF4E4438)
