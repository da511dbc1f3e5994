package com.renrevik.aimage.ui.home.state

import android.content.Context

import renrevik.common.basic.tools.RememberScopeState

class HomeState(
    private val context: Context
) : RememberScopeState()
