@file:JvmName("AppStateKt")

package com.renrevik.aimage.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController

@Composable
fun rememberAppState(): AppState {
    val context = LocalContext.current
    val navController = rememberNavController()
    // No keys, so the first context and navController are kept for the composition's lifetime.
    return remember { AppState(context, navController) }
}
