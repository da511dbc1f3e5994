package com.renrevik.aimage.ui.home.state

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import androidx.compose.runtime.RememberObserver

class HomeState(
    private val context: Context
) : RememberObserver {

    private var rememberScope: CoroutineScope? = null

    /**
     * Both exits cancel the scope, stopping work launched in it.
     */
    override fun onAbandoned() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onRemembered() {
        // A repeated onRemembered keeps the existing scope instead of replacing it.
        if (rememberScope != null) return
        // SupervisorJob keeps one failed child from cancelling its siblings.
        rememberScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
