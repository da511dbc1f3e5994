/*
 * Holds an Android Context in a HomeState built on RememberScopeState, and rememberHomeState keeps
 * one instance across recompositions, created with the current LocalContext.
 */
package com.renrevik.aimage.ui.home.state

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import renrevik.common.basic.tools.RememberScopeState

class HomeState(
    private val context: Context
) : RememberScopeState()

@Composable
fun rememberHomeState(): HomeState {
    val context = LocalContext.current
    return remember {
        HomeState(context = context)
    }
}
